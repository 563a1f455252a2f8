/*
 * Fetches the country list and default country for the login screen, and builds the adapter and
 * dialog that display them. countryList runs on a background pool. It reuses a cached JSON file
 * when the file is under an hour old and a stored default exists. Otherwise it downloads the list
 * and writes the file and the defaults back through SharePref. Once the background task starts,
 * every path ends in callback, which posts both results to the SDK handler, and failures deliver
 * an empty list. The static countryBean holds the default country shared across calls.
 */
package com.torvidor.login.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvidor.common.adapter.CommonAdapter;
import com.torvidor.common.net.HttpResponse;
import com.torvidor.common.net.NetParams;
import com.torvidor.common.net.SimpleNetUtils;
import com.torvidor.common.util.LogUtils;
import com.torvidor.login.HaiYouLoginSdk;
import com.torvidor.login.R;
import com.torvidor.login.bean.CountryBean;
import com.torvidor.login.util.SharePref;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Auxiliary {
	//默认国家
	static CountryBean countryBean;
	/**
	 * Raw default name and code from the last download, kept so they can be written to preferences
	 * after the cache file is saved.
	 */
	private static String default_country,default_code;
	/**
	 * 获取国家列表
	 *
	 */
	public static void countryList(final Context context, final CountryCallback callback) {
		// A null context returns at once, so the callback is never invoked.
		if (context == null) {
			return;
		}
		//请求国家列表，必须在子线程进行
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// A missing timestamp reads as 0, which always counts as expired below.
				long cacheTime = SharePref.get(context).getLong(SharePref.COUNTRY_CODE_LAST_UPDATE, 0);
				String codedefault = SharePref.get(context).getString(SharePref.COUNTRY_CODE_DEFAULT_CODE, null);
				String countrydefault = SharePref.get(context).getString(SharePref.COUNTRY_CODE_DEFAULT_COUNTRE, null);
				// The stored default is rebuilt only when both name and code were saved; otherwise
				// countryBean keeps whatever an earlier call left in it.
				if(!(codedefault == null||countrydefault == null)){
					countryBean = new CountryBean("",countrydefault,codedefault);
				}
				try {
					// The cache lives one hour, since 1000*60*60 = 3,600,000 ms. A list saved 59
					// minutes ago is reused, and one saved 61 minutes ago is downloaded again.
					boolean isCacheOut = System.currentTimeMillis() - cacheTime > 1000 * 60 * 60;
					File countryJsonFile = new File(context.getCacheDir() + File.separator + "country_list.json");
					StringBuilder countryJson = new StringBuilder();
					// The cache is read only when the file exists, is fresh and a default country
					// is known, so a missing default forces a download even with a fresh file.
					if (countryJsonFile.exists() && !isCacheOut&&countryBean!=null) {
						//读取本地缓存的国家列表
						try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(countryJsonFile)))) {
							String line;
							while ((line = reader.readLine()) != null) {
								countryJson.append(line);
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							// Clearing the partial text makes the length check below deliver an
							// empty list instead of parsing half a file.
							countryJson.delete(0, countryJson.length());
						} catch (IOException e) {
							e.printStackTrace();
							countryJson.delete(0, countryJson.length());
						}
					} else {
						//请求国家列表
						Map<String, String> params = NetParams.param();
						// This is a blocking call, which is why it runs on the pool thread. An
						// unsuccessful response leaves countryJson empty and falls through to the
						// empty-list result without touching the cache.
						HttpResponse response = SimpleNetUtils.getSync("http://api.payservice.example/pay/user.Index/country_code", params);
						if (response.isSuccess()) {
							try {
								JSONObject json = new JSONObject(response.getSuccessBody());
								// The data field is kept as raw text so it can be both cached and
								// later parsed as a JSON array; a missing key yields an empty
								// string.
								countryJson.append(json.optString("data"));
								default_country = json.optString("default_country");
								default_code = json.optString("default_code");
								// The existing default object is changed in place, so the server's
								// values replace any default read from preferences.
								if (countryBean==null){
									countryBean = new CountryBean();
								}
								countryBean.setCode(default_code);
								countryBean.setName(default_country);
								LogUtils.e("  默认国家" + default_country);
								// A non-200 code still reports the default country, but it returns
								// before the cache file and timestamp are written.
								if (json.optInt("code") != 200) {
									callback(new ArrayList<CountryBean>(),countryBean, callback);
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
								callback(new ArrayList<CountryBean>(),countryBean, callback);
								return;
							}
							//缓存到本地
							try {
								// The file is written before the preferences, so a failed write
								// leaves the old timestamp and defaults untouched.
								try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(countryJsonFile))) {
									bos.write(countryJson.toString().getBytes());
								}
								SharedPreferences.Editor editor = SharePref.editor(context).putLong(SharePref.COUNTRY_CODE_LAST_UPDATE, System.currentTimeMillis());
								editor.putString(SharePref.COUNTRY_CODE_DEFAULT_COUNTRE, default_country);
								editor.putString(SharePref.COUNTRY_CODE_DEFAULT_CODE,default_code);
								SharePref.apply(editor);
							} catch (IOException e) {
								e.printStackTrace();
								// A half-written file is removed; parsing below still uses the
								// downloaded text held in memory.
								countryJsonFile.delete();
							}
						}
					}
					// Text shorter than 20 characters, such as an empty array or empty string, is
					// treated as no list rather than parsed.
					if (countryJson.length() < 20) {
						callback(new ArrayList<CountryBean>(),countryBean, callback);
						return;
					}
					try {
						// Invalid JSON from either the cache or the server lands in the catch and
						// yields an empty list along with the current default.
						JSONArray array = new JSONArray(countryJson.toString());
						List<CountryBean> list = CountryBean.parseAsList(array);
						callback(list,countryBean, callback);
					} catch (JSONException e) {
						e.printStackTrace();
						callback(new ArrayList<CountryBean>(),countryBean, callback);
					}
				} catch (Exception e) {
					e.printStackTrace();
					callback(new ArrayList<CountryBean>(),countryBean, callback);
				}
			}
		});
	}

	/**
	 * Both methods are called once per request: onCountryResult first, then onDefaultCountry,
	 * which may receive null.
	 */
	interface CountryCallback {
		void onCountryResult(List<CountryBean> list);
		void onDefaultCountry(CountryBean countryBean);
	}

	//国家列表适配器
	public static CommonAdapter<CountryBean> countryAdapter(Context context) {
		// The adapter starts empty with room for 256 entries, and callers fill it once countryList
		// answers. Each row shows only the country name.
		return new CommonAdapter<CountryBean>(context, new ArrayList<CountryBean>(256), R.layout.wallet_login_item_text1) {
			@Override
			protected void onBindData(@NonNull ViewHolder holder, @NonNull CountryBean itemData, int position, ViewGroup parent) {
				holder.setText(R.id.wallet_login_text_1, itemData.getName());
			}
		};
	}

	//国家选择框
	public static Dialog countryDialog(Context context, CommonAdapter<CountryBean> countryAdapter, AdapterView.OnItemClickListener onItemClickListener) {

		Dialog countryDialog = new Dialog(context,R.style.TransLoginDialog);
		// Outside touches do not close the dialog; the caller's item listener dismisses it.
		countryDialog.setCanceledOnTouchOutside(false);
		countryDialog.setContentView(R.layout.wallet_login_dialog_list1);
		TextView countryTitle = countryDialog.findViewById(R.id.wallet_text_title);
		countryTitle.setText(R.string.wallet_login_select_country);
		ListView countryListView = countryDialog.findViewById(R.id.wallet_list);
		countryListView.setAdapter(countryAdapter);
		countryListView.setOnItemClickListener(onItemClickListener);

		WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = countryDialog.getWindow().getAttributes();  //设置dialog的宽、高
		// The size comes from the default display, so on a 1080 by 1920 pixel screen the window
		// becomes 864 by 1728.
		p.width = (int) (d.getWidth() * 0.8);
		p.height = (int) (d.getHeight() * 0.9);
		countryDialog.getWindow().setAttributes(p);
		return countryDialog;
	}

	/**
	 * The parameters shadow the static countryBean, so the value captured here is delivered even
	 * if another request changes the field afterwards.
	 */
	private static void callback(final List<CountryBean> list,final CountryBean countryBean, final CountryCallback callback) {
		if (callback != null) {
			HaiYouLoginSdk.handler().post(new Runnable() {
				@Override
				public void run() {
					// The list always arrives before the default, and LoginActivity relies on this
					// order to prefer a saved country over the default.
					callback.onCountryResult(list);
					callback.onDefaultCountry(countryBean);
				}
			});
		}
	}

}
