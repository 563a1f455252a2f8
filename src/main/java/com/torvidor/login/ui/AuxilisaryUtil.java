/*
 * Starts a country-list request only to log how long its two callbacks take to arrive. The start
 * stamp is static, so a second call resets it for the first call's logs.
 */
package com.torvidor.login.ui;

import android.content.Context;

import com.torvidor.common.util.LogUtils;
import com.torvidor.login.bean.CountryBean;

import java.util.List;

public class AuxilisaryUtil {

	static long time ;
	public static void getCountry(Context context){
		if(context ==null)
			return;
		time = System.currentTimeMillis();
		Auxiliary.countryList(context, new Auxiliary.CountryCallback() {
			@Override
			public void onCountryResult(List<CountryBean> list) {
				LogUtils.e("  国家请求时间： " + (System.currentTimeMillis() - time));
			}
			@Override
			public void onDefaultCountry(CountryBean countryBean) {
				LogUtils.e("  默认国家请求时间： " + (System.currentTimeMillis() - time));
			}

		});
	}
}
