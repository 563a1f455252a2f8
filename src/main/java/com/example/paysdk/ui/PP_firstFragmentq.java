/*
 * Runs a payment screen for one fixed amount. It reads the price, currency, order reference and
 * product id from the fragment arguments, then fetches the list of countries from the server, and
 * after that the payment channels for the chosen country. When the Google helper reports it is
 * usable, a Google Play entry is added to those channels. Tapping a channel either starts a Google
 * Play purchase or asks the server for pay links; a single link opens a web fragment, and several
 * links fill a bottom dialog to pick from. The shared state lives in fields: the country and
 * channel beans that responses are parsed into, a per-country channel cache, and one loading
 * dialog.
 */
package com.example.paysdk.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvetor.google.pay.util.Purchase;

import com.example.paysdk.ImageCatchUtils.LocalCacheUtils;
import com.example.paysdk.ImageCatchUtils.MemoryCacheUtils;
import com.example.paysdk.ImageCatchUtils.NetCacheUtils;
import com.example.paysdk.R;
import com.example.paysdk.api.GoolgeHelpCallBack;
import com.example.paysdk.api.HaiyouReceiver;
import com.example.paysdk.base.BaseFragment;
import com.example.paysdk.base.PayActivityTitle;
import com.example.paysdk.bean.ChannelBean;
import com.example.paysdk.bean.CountryBean;
import com.example.paysdk.bean.EzResponse;
import com.example.paysdk.bean.PayMe;
import com.example.paysdk.net.HaiyouPayConst;
import com.example.paysdk.net.HttpUtils;
import com.example.paysdk.net.SimpleResponse;
import com.example.paysdk.net.WalletNetCallback;
import com.torvidor.common.adapter.CommonAdapter;
import com.torvidor.common.app.WalletConfig;
import com.torvidor.common.floatwindow.dialog.LoadingDialog;
import com.torvidor.common.net.NetParams;
import com.torvidor.common.util.AppUtils;
import com.torvidor.common.util.LogUtils;
import com.torvidor.common.util.SharePrefUtils;
import com.torvidor.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PP_firstFragmentq extends BaseFragment implements View.OnClickListener {
    protected TextView platformTextConsume;
    protected TextView platformTextCountry;
    private final PayActivityTitle title = new PayActivityTitle();
    protected ListView platformPayList;
    private Dialog countryDialog;
    private View contentView;
    private Dialog platformDialog;
    /**
     * Joins a sign with the discount change, so "-" and 10 become "-10". PRICEFORMAT puts a
     * leading space, the currency, a colon and two decimals, so "USD" and 9.5 become " USD:9.50";
     * a non-numeric price makes %.2f throw, which the binder's try catches.
     */
    public final static String PERCENTFORMAT = "%s%s";
    public final static String PRICEFORMAT = " %s:%.2f";
    private CommonAdapter<CountryBean> countryAdapter;
    private CommonAdapter<ChannelBean> channelAdapter;
    private Adapter_Platform platformAdapter;
    /**
     * Display name of the Google Play entry; the list click handler compares channel names with it
     * to send that entry to Google billing instead of the server.
     */
    public final String google = "Google Play";
    /**
     * Keyed by country id, holding copies of fetched channel lists so reselecting a country reuses
     * them without a request; an empty cached list counts as missing and is fetched again.
     */
    private final HashMap<String, List<ChannelBean>> channelCache = new HashMap<>();
    private NetCacheUtils netCacheUtils;
    double money;// 钱数
    String currency;//币种
    String extraString;//订单号
    String sku;//商品ID
    /**
     * Both beans are reused as parse targets for every response; country also holds the currently
     * selected id and name that later requests send.
     */
    private final CountryBean country = new CountryBean();
    private final ChannelBean channel = new ChannelBean();
    /**
     * Created on the first showLoading call and reused for every later request.
     */
    LoadingDialog pd;
    /**
     * Filled lazily by getHaiActivity; it stays null while the host is not a HaiYouPayActivity.
     */
    HaiYouPayActivity activity;

    private GooglePayHelp googlePayHelp;

    protected TextView platformTextCurrency;

    @Override
    protected View inflateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.wallet_paytwo_activity, container, false);
        return contentView;
    }

    /**
     * Set by the Google helper callback; requestChannel reads it so freshly fetched lists get the
     * Google entry at position 0.
     */
    public boolean isShowGoogle = false;

    @Override
    protected void init() {
        super.init();
        Bundle arguments = getArguments();
        // The keys match those written by newInstance; a fragment built without arguments would
        // fail here on the null Bundle.
        money = arguments.getDouble("money");
        currency = arguments.getString("currency");
        extraString = arguments.getString("extraString");
        sku = arguments.getString("sku");
        // initView must run before initAdapter, because initAdapter attaches the channel adapter
        // to platformPayList, which initView looks up.
        initView();
        getHaiActivity();

        // 初始化 Title
        title.setTitle(getString(R.string.platform_platform_title));
        setActivityTitle(title);

        // In ONLYHAIYOUPAY mode no helper is built, so googlePayHelp stays null and the Google
        // callback never fires.
        if (HaiYouPaySDK.PayMode != HaiYouPaySDK.ONLYHAIYOUPAY) {
            googlePayHelp = new GooglePayHelp(activity, goolgeHelpCallBack);
            googlePayHelp.initGoogle();
        }
        //初始化
        initAdapter();
        // 初始化对话框
        initSelector();
        // 请求国家列表
        requestCountry();
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.platform_text_country)
            clickCountry();
    }

    /**
     * 点击国家显示国家列表对话框
     */
    public void clickCountry() {
        // The isShowing guard stops a second show while the dialog is already open; the size is
        // recomputed on every show so it follows the current display.
        if (!countryDialog.isShowing()) {
            setDialogWidth(countryDialog);
            countryDialog.show();
        }
    }

    GoolgeHelpCallBack goolgeHelpCallBack = new GoolgeHelpCallBack() {
        @Override
        public void showGooglePay(boolean isMobile, String message) {
            // Appends the Google entry to whatever channels are already listed, so it lands last
            // here, whereas requestChannel puts it first.
            if (isMobile) {
                isShowGoogle = true;
                if (googleChannel == null) createGoogleChannel();
                channelAdapter.add(googleChannel);
            }
        }

        @Override
        public void dismissProgressDialog(boolean isSucess, String message) {
            // Closes the loading dialog started by the list click and shows the helper's message
            // only on failure.
            dismissLoading();
            if (!isSucess) ToastUtil.showShort(getContext(), message);
        }

        @Override
        public void payResult(Purchase info, boolean isSuccess, String message) {
            setGoogleResult(isSuccess, info, message);
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper exists only outside ONLYHAIYOUPAY mode, so the null check covers that case.
        if (googlePayHelp != null) {

            googlePayHelp.destory();
        }
    }

    /**
     * 初始化 对话框，   初始化 国家、 平台选择对话框
     */
    private void initSelector() {
        // The null checks make this setup run once, even if init runs again.
        if (countryDialog == null) {
            //初始化 国家Dialog
            countryDialog = new Dialog(activity, R.style.TransDialog);
            countryDialog.setContentView(R.layout.wallet_paytwo_dialog_country);

            ListView listView = countryDialog.findViewById(R.id.wallet_list);
            listView.setAdapter(countryAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CountryBean selItem = (CountryBean) parent.getAdapter().getItem(position);
                    AppUtils.dismiss(countryDialog);
                    // 避免重复点击
                    if (!country.getCountryId().equals(selItem.getCountryId())) {
                        country.setName(selItem.getName());
                        country.setCountryId(selItem.getCountryId());
                        platformTextCountry.setText(country.getName());
                        // 重新请求支付方式
                        requestChannel();
                    }

                }
            });
            // 设置标题
            TextView countryDialogTitle = countryDialog.findViewById(R.id.wallet_text_title);
            countryDialogTitle.setText(getString(R.string.platform_platform_country));
        }
        if (platformDialog == null) {
            //初始化 平台Dialog
            platformDialog = new Dialog(activity, R.style.TransDialog);
            platformDialog.setContentView(R.layout.wallet_paytwo_dialog_platform);
            ListView listView = platformDialog.findViewById(R.id.wallet_platform_dialog_list);
            listView.setAdapter(platformAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });
            // 设置标题
            TextView countryDialogTitle = platformDialog.findViewById(R.id.wallet_platform_dialog_title);
            platformDialog.findViewById(R.id.wallet_platform_dialog_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    platformDialog.dismiss();
                }
            });
            // Opens the entry marked as selected in platformAdapter; openWeb shows a toast instead
            // when nothing is selected.
            platformDialog.findViewById(R.id.platform_btn_topay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openWeb(platformAdapter.getSelectItem());
                    platformDialog.dismiss();
                }
            });
            countryDialogTitle.setText(getString(R.string.platform_select_platform));
        }


    }

    /**
     * 设置对话框的宽度和高度
     */
    private void setDialogWidth(Dialog dialog) {

        try {
            WindowManager m = activity.getWindowManager();
            Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值

            // Uses 92% of the display width and 75% of its height; on 1080x1920 that gives
            // 993x1440 (1080*0.92=993.6, truncated by the int cast).
            p.width = (int) (d.getWidth() * 0.92f);
            p.height = (int) (d.getHeight() * 0.75f);
            p.gravity = Gravity.CENTER;

            dialog.getWindow().setAttributes(p);     //设置生效
        } catch (Exception e) {
            // Any failure, for example a dialog without a window, is only logged, and the dialog
            // then shows at its default size.
            e.printStackTrace();
        }
    }

    public void setDialogButton(Dialog dialog) {
        try {
            WindowManager m = activity.getWindowManager();
            Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
            // Full display width and 60% of the height, anchored at the bottom with a slide
            // animation; on 1920 pixels of height that is 1152.
            p.width = d.getWidth();
            p.height = (int) (d.getHeight() * 0.6f);
            p.gravity = Gravity.BOTTOM;

            p.windowAnimations = R.style.BottomInAndOutStyle;
            dialog.getWindow().setAttributes(p);     //设置生效
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        platformTextConsume = contentView.findViewById(R.id.platform_text_consume);
        platformTextCountry = contentView.findViewById(R.id.platform_text_country);
        platformTextCountry.setOnClickListener(this);
        platformPayList = contentView.findViewById(R.id.platform_pay_list);
        platformTextCurrency = contentView.findViewById(R.id.platform_text_currency);

        // String.format uses the default locale, so 9.5 shows as "9.50", or with a comma as the
        // decimal separator in some locales.
        platformTextConsume.setText(String.format("%.2f", money));
        // The trailing space keeps the currency apart from the amount shown next to it.
        platformTextCurrency.setText(currency + " ");
    }

    /**
     * 初始化Adapter
     */
    public void initAdapter() {
        // One image cache is shared by the channel list binder and Adapter_Platform.
        netCacheUtils = new NetCacheUtils(getContext(), new LocalCacheUtils(), new MemoryCacheUtils());
        countryAdapter = new CommonAdapter<CountryBean>(getContext(), new ArrayList<>(), R.layout.wallet_paytwo_item_country) {
            @Override
            protected void onBindData(@NonNull ViewHolder viewHolder, @NonNull CountryBean item, int position, ViewGroup parent) {
                viewHolder.setText(R.id.platform_item_country, item.getName());
            }
        };
        channelAdapter = new CommonAdapter<ChannelBean>(getContext(), new ArrayList<>(), R.layout.wallet_payteo_item_channel) {
            @Override
            protected void onBindData(@NonNull ViewHolder viewHolder, @NonNull ChannelBean item, int position, ViewGroup parent) {
                try {
                    ImageView view = (ImageView) viewHolder.find(R.id.platform_item_channel_image);
                    viewHolder.setText(R.id.platform_item_channel, item.getName());
                    String iconUrl = item.getIconUrl();
                    // A null icon hides the image, an http URL loads through the cache, and any
                    // other string is looked up as a mipmap resource name, such as "googleicon"
                    // set by createGoogleChannel.
                    if (iconUrl == null) {
                        view.setVisibility(View.GONE);
                    } else if (iconUrl.startsWith("http")) {
                        view.setVisibility(View.VISIBLE);
                        netCacheUtils.setImage(iconUrl, view);
                    } else {    //      资源文件
                        view.setVisibility(View.VISIBLE);
                        // The resource lookup needs the host activity, so the image stays blank if
                        // it cannot be resolved.
                        if (getHaiActivity()) {
                            int resource = AppUtils.getResource(activity, iconUrl, "mipmap");
                            view.setImageResource(resource);
                        }
                    }
                    LinearLayout channelDiscount = (LinearLayout) viewHolder.find(R.id.platform_channel_discount);
                    TextView discountMoney = (TextView) viewHolder.find(R.id.platform_channel_discount_money);
                    TextView discountPercent = (TextView) viewHolder.find(R.id.platform_channel_discount_percent);
                    try {
                        // A flag of 1 shows a blue minus change, 2 shows a red plus change, and
                        // any other value hides the discount row.
                        switch (item.getIs_discount()) {
                            case 1:
                                channelDiscount.setVisibility(View.VISIBLE);
                                discountPercent.setTextColor(getContext().getResources().getColor(R.color.waller_platform_money_blue));
                                discountPercent.setText(String.format(PERCENTFORMAT, "-", item.getDiscount_price_change()));
                                discountMoney.setText(String.format(PRICEFORMAT, item.getCurrency(), item.getDiscount_price()));
                                break;
                            case 2:
                                channelDiscount.setVisibility(View.VISIBLE);
                                discountPercent.setTextColor(getContext().getResources().getColor(R.color.waller_platform_money_red));
                                discountPercent.setText(String.format(PERCENTFORMAT, "+", item.getDiscount_price_change()));
                                discountMoney.setText(String.format(PRICEFORMAT, item.getCurrency(), item.getDiscount_price()));
                                break;
                            default:
                                channelDiscount.setVisibility(View.GONE);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        platformAdapter = new Adapter_Platform(getContext(), netCacheUtils);

        platformPayList.setAdapter(channelAdapter);
        platformPayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChannelBean pay = channelAdapter.getItem(position);

                // Routing is by display name only: a match starts the Google purchase with the
                // fragment's product, amount, currency and order reference, and every other
                // channel asks the server for pay links.
                if (pay.getName().equals(google)) {
                    LogUtils.e("调用Google");
                    showLoading();
                    googlePayHelp.callGooglePay(sku, money, currency, extraString);
                } else {
                    requestPlatform(pay);
                }
            }
        });

    }


    /**
     * 获取当前的HaiYouPayActivity
     */
    public boolean getHaiActivity() {

        // A failed cast is swallowed and leaves activity null, so every later call tries again.
        if (activity == null) {
            try {
                activity = (HaiYouPayActivity) getActivity();
            } catch (Exception e) {
            }
        }
        return activity != null;
    }

    /**
     * 请求国家列表
     */
    private void requestCountry() {
        // The loading dialog opened here is closed in requestChannel once channels arrive
        // successfully.
        showLoading();
        countryAdapter.clear(true);
        Map<String, String> params = NetParams.param();
        // The price is sent through string concatenation, so 9.5 is sent as "9.5".
        params.put("price", "" + money);
        params.put("currency", currency);
        HttpUtils.get(HaiyouPayConst.payCountryUrl(), params, this, new WalletNetCallback() {

            @Override
            public boolean isSuc(SimpleResponse<String, String> response) {

                if (response.isSucceed()) {
                    // The response is parsed into the country field, and the list and the default
                    // name are then read from that same bean.
                    EzResponse er = new EzResponse().parseJson(response.succeed(), country);
                    if (er.isSuccess()) {
                        countryAdapter.addAll(country.getList());
                        // View.post runs the label update on the UI thread.
                        platformTextConsume.post(new Runnable() {
                            @Override
                            public void run() {
                                platformTextCountry.setText(country.getName());
                            }
                        });

                        // Chains straight into the channel request for the country the server put
                        // into the bean.
                        requestChannel();
                        return true;
                    }
                } else {
                    ToastUtil.showShort(getContext(), getString(R.string.platform_lang_request_fail));
                }
                return false;
            }
        });
    }

    /**
     * 请求 支付方式
     */
    private void requestChannel() {
        channelAdapter.clear(true);
        // Held in a final local so the callback caches the result under the country that was
        // requested, even if the selection changes before the response arrives.
        final String countryId = country.getCountryId();
        List<ChannelBean> channelBeans = channelCache.get(countryId);
        //优先使用列表
        if (channelBeans != null && !channelBeans.isEmpty()) {
            // A non-empty cache entry fills the list at once and skips the network call.
            channelAdapter.clear(false);
            channelAdapter.addAll(channelBeans);
        } else {
            Map<String, String> params = NetParams.param();
            params.put("country_id", countryId);
            params.put("price", "" + money);
            params.put("currency", currency);
            params.put("extrastring", extraString);
            HttpUtils.get(HaiyouPayConst.payModeUrl(), params, this, new WalletNetCallback() {
                @Override
                protected boolean isSuc(SimpleResponse<String, String> response) {

                    if (response.isSucceed()) {
                        EzResponse er = new EzResponse().parseJson(response.succeed(), channel);
                        if (er.isSuccess()) {
                            List<ChannelBean> list = channel.getList();
                            // A null or empty list returns false without caching, so the next
                            // selection of this country fetches it again.
                            if (list == null || list.isEmpty()) return false;

                            if (isShowGoogle) {
                                if (googleChannel == null)
                                    createGoogleChannel();
                                // The Google entry is inserted before caching, so cached lists
                                // keep it at the top.
                                list.add(0,googleChannel);
                            }
                            channelAdapter.addAll(list);
                            // A copy is cached so later changes to the parsed list do not reach
                            // the cache.
                            channelCache.put(countryId, new ArrayList<>(list));
                            dismissLoading();
                            return true;
                        }

                    }
                    return false;
                }
            });
        }
    }

    ChannelBean googleChannel;

    /**
     * Builds the local Google Play entry; its icon is a resource name that the binder resolves
     * from mipmap.
     */
    public void createGoogleChannel() {
        googleChannel = new ChannelBean();
        googleChannel.setName(google);
        googleChannel.setIconUrl("googleicon");
    }

    /**
     * 获取支付链接地址
     *
     * @param channel 对应的支付方式
     */
    private void requestPlatform(ChannelBean channel) {
        showLoading();
        if (channel == null) {
            LogUtils.e(" channel NULL");
            return;
        }
        // Clears links from any earlier channel before the new ones arrive.
        platformAdapter.clear(true);
        Map<String, String> param = NetParams.param();
        final String countryId = country.getCountryId();
        param.put("country_id", countryId);
        param.put("mode_id", channel.getChannelId());
        param.put("price", "" + money);
        param.put("currency", currency);
        param.put("out_order_id", extraString);
        // The user id is sent only when it is non-empty; every other field is always sent.
        String userId = NetParams.getUserId(getContext(), WalletConfig.APPID);
        if (!TextUtils.isEmpty(userId)) {
            param.put("user_id", userId);
        }
        param.put("product_id", sku);
        HttpUtils.get(HaiyouPayConst.urlPlatformPrice(), param, this, new WalletNetCallback() {
            @Override
            protected boolean isSuc(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    EzResponse ez = new EzResponse().parseJson(response.succeed());
                    if (ez.isSuccess()) {
                        // IsToWeb closes the loading dialog and decides between opening a page
                        // directly or showing the chooser.
                        List<PayMe> parse = PayMe.parse(ez.dataJson);
                        IsToWeb(parse);

                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * 显示平台选择的对话框
     */
    public void showPlatformDialog() {

        // Like clickCountry, it is sized on each show and not shown twice.
        if (!platformDialog.isShowing()) {
            setDialogButton(platformDialog);
            platformDialog.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Both dialogs are closed because their sizes were computed from the old display
            // dimensions; the user reopens them to get new sizes.
            if (platformDialog != null && platformDialog.isShowing())
                platformDialog.dismiss();
            if (countryDialog != null && countryDialog.isShowing())
                countryDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 转换到新的网页支付界面
     */
    private void openWeb(PayMe payMe) {

        // A null entry only shows a toast; otherwise the order id is saved, the pay URL opens in
        // PP_WebFragment under the platform name, and the order id is sent as a local broadcast.
        if (payMe == null) {
            ToastUtil.showShort(getContext(), getString(R.string.platform_error_select_platform));
        } else {
            // 保存订单ID
            SharePrefUtils.put(getContext(), HaiYouPayHelp.ORDER_ID, payMe.getOrderId());

            PP_WebFragment fragment = new PP_WebFragment();
            Bundle bundle = new Bundle();
            bundle.putString("extra.url", payMe.getPayUrl());
            bundle.putString("extra.title", payMe.getPlatformName());
            fragment.setArguments(bundle);
            openFragment(fragment);
            // 发送广播
            LocalBroadcastManager instance = LocalBroadcastManager.getInstance(getContext());
            Intent intent = new Intent(HaiyouReceiver.ACTION_WALLET_PAY_UPDATE);
            intent.putExtra(HaiyouReceiver.ORDER_ID, payMe.getOrderId());
            instance.sendBroadcast(intent);
        }
    }

    /**
     * 根据请求的页面数量选择跳转支付还是显示支付平台
     */
    public void IsToWeb(List<PayMe> parse) {
        dismissLoading();
        // An empty result shows an error, one link opens directly, and two or more links fill the
        // bottom chooser.
        if (parse == null || parse.size() == 0) {
            ToastUtil.showShort(getContext(), getString(R.string.platform_error_select_platform));
            return;
        } else if (parse.size() == 1) {
            // 只有一条链接 就直接跳转到支付页面
            openWeb(parse.get(0));
        } else {
            // 有多条链接 显示用户选择的支付平台,,
            // 显示出平台信息让用户自己选择点击跳转
            platformAdapter.addAll(parse);
            showPlatformDialog();
        }
    }

    @Override
    public PayActivityTitle getFragmentTitle() {
        return title;
    }

    /**
     * The Bundle keys here must match the ones init reads.
     */
    public static PP_firstFragment newInstance(String mSku, double mMoney, String currency, String extraString) {

        Bundle args = new Bundle();
        args.putString("sku", mSku);
        args.putDouble("money", mMoney);
        args.putString("currency", currency);
        args.putString("extraString", extraString);

        PP_firstFragment fragment = new PP_firstFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void showLoading() {
        try {
            // Built once with cancelable and cancel-outside set, so the user can dismiss it while
            // a request is still running.
            if (pd == null) {
                LoadingDialog.Builder loadBuilder = new LoadingDialog.Builder(getContext())
                        .setMessage("Loading...")
                        .setCancelable(true)
                        .setCancelOutside(true);
                pd = loadBuilder.create();
            }
            pd.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissLoading() {
        try {
            // Safe to call when nothing is showing; failures are only logged.
            if (pd != null && pd.isShowing())
                pd.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {

        try {
            // The country dialog and the loading dialog are closed before the view is torn down,
            // so they do not outlive its window.
            if (countryDialog != null && countryDialog.isShowing())
                countryDialog.dismiss();
            dismissLoading();

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    //Google
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("  fragment  requestCode" + requestCode);

        // Forwards the activity result so the Google helper can finish the purchase flow; without
        // a helper, the result is only logged.
        if (googlePayHelp != null)
            googlePayHelp.onActivityResult(requestCode, resultCode, data);

    }

    //Google 回调
    public void setGoogleResult(boolean isSuccess, Purchase info, String message) {
        // The result intent carries a state flag and a message, plus item type, raw purchase JSON
        // and signature when a purchase object exists.
        Intent intent = new Intent();
        intent.putExtra("state", isSuccess);
        intent.putExtra("errorMessage", message);
        if (info != null) {
            intent.putExtra("itemType", info.getItemType());
            intent.putExtra("jsonPurchaseInfo", info.getOriginalJson());
            intent.putExtra("signature", info.getSignature());
        }

        // -1 is the value of Activity.RESULT_OK; the result is set on success and on failure, but
        // the activity is finished only on success.
        if (getHaiActivity()) activity.setResult(-1, intent);
        if (isSuccess) activity.finish();
    }
}
