/*
 * Lets a user choose how to pay a fixed price. The price, currency, sku and extra string come from
 * the fragment arguments, and the screen loads the countries for that price, then the payment
 * channels for the chosen country. A tapped channel either starts a Google Play purchase or
 * fetches platform offers for the channel. Control runs requestCountry, then requestChannel
 * (cached per country id), then requestPlatform, then IsToWeb, which opens a web fragment for a
 * single offer or a bottom dialog for several. The shared country and channel fields serve both as
 * response parse targets and as the current selection, and Google purchase outcomes go back to the
 * host activity as its result intent.
 */
package com.example.paysdk.ui;

import android.app.Activity;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.calvetor.google.pay.util.Purchase;

import com.bumptech.glide.Glide;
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
import com.torvidor.common.adapter.IcommonAdapterNotifiCallBack;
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

public class PP_firstFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Leading space, then currency and two decimals: currency "USD" with price 9.5 gives "
     * USD:9.50".
     */
    public static final String PRICEFORMAT = " %s:%.2f";
    /**
     * Joins a sign and the change value, so "-" with a change of 10 gives "-10".
     */
    public static final String PERCENTFORMAT = "%s%s";
    private final PayActivityTitle title = new PayActivityTitle();//标题
    private View contentView;
    private CommonAdapter<ChannelBean> channelAdapter;

    private CommonAdapter<CountryBean> countryAdapter;
    private Dialog countryDialog;
    protected TextView platformTextCountry;
    protected TextView platformTextConsume;
    protected TextView platformTextCurrency;
    protected ListView platformPayList;
    /**
     * Filled from the arguments in init and sent as the price parameter of every request.
     */
    double money;
    String currency;
    String extraString;
    String sku;
    private NetCacheUtils netCacheUtils;
    private Adapter_Platform platformAdapter;
    private Dialog platformDialog;


    /**
     * Channel lists keyed by country id. Each entry is its own ArrayList, separate from the list
     * handed to the adapter, so the adapter and the cache are filled separately.
     */
    private final HashMap<String, List<ChannelBean>> channelCache = new HashMap<>();
    /**
     * Parse target of the country response and also the current selection; a dialog pick
     * overwrites only its name and id.
     */
    private final CountryBean country = new CountryBean();
    /**
     * Reused as the parse target for every channel response; its list is read right after each
     * parse.
     */
    private final ChannelBean channel = new ChannelBean();
    /**
     * Resolved lazily by getHaiActivity; it stays null if the host is not a HaiYouPayActivity.
     */
    HaiYouPayActivity activity;

    @Override
    protected View inflateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                               @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.wallet_paytwo_activity, container, false);
        return contentView;
    }

    private GooglePayHelp googlePayHelp;

    @Override
    protected void init() {
        super.init();
        // Expects the bundle built by newInstance, whose keys match the ones read here.
        Bundle arguments = getArguments();
        money = arguments.getDouble("money");
        currency = arguments.getString("currency");
        extraString = arguments.getString("extraString");
        sku = arguments.getString("sku");

        // initView reads contentView, so inflateView must already have run.
        initView();
        getHaiActivity();
        title.setTitle(getString(R.string.platform_platform_title));
        setActivityTitle(title);
        // The Google helper exists only outside ONLYHAIYOUPAY mode; otherwise googlePayHelp stays
        // null and no Google row is ever added.
        if (HaiYouPaySDK.PayMode != HaiYouPaySDK.ONLYHAIYOUPAY) {
            googlePayHelp = new GooglePayHelp(activity, goolgeHelpCallBack);
            googlePayHelp.initGoogle();
        }
        // initAdapter must come before initSelector, because the dialogs' lists take
        // countryAdapter and platformAdapter when they are built. requestCountry comes last since
        // it fills countryAdapter.
        initAdapter();
        initSelector();
        requestCountry();
    }


    @Override
    public void onClick(View v) {
        // Only the country label registers this fragment as its click listener.
        if (v.getId() == R.id.platform_text_country)
            clickCountry();
    }

    public void clickCountry() {
        // The size is recomputed on each show because the display may have changed since the last
        // one.
        if (!countryDialog.isShowing()) {
            setDialogWidth(countryDialog);
            countryDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (googlePayHelp != null)
            googlePayHelp.destory();

    }

    private void initSelector() {
        // Each dialog is built once; the null checks keep repeated calls from creating duplicates.
        if (countryDialog == null) {
            countryDialog = new Dialog(activity, R.style.TransDialog);
            countryDialog.setContentView(R.layout.wallet_paytwo_dialog_country);
            ListView countryList = countryDialog.findViewById(R.id.wallet_list);

            countryList.setAdapter(countryAdapter);
            countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CountryBean item = (CountryBean) parent.getAdapter().getItem(position);
                    AppUtils.dismiss(countryDialog);
                    // Picking the country already selected does nothing; a different id updates
                    // the label and reloads the channels.
                    if (!country.getCountryId().equals(item.getCountryId())) {
                        country.setName(item.getName());
                        country.setCountryId(item.getCountryId());
                        platformTextCountry.setText(country.getName());
                        requestChannel();
                    }
                }
            });

            TextView countryDialogTitle = countryDialog.findViewById(R.id.wallet_text_title);
            countryDialogTitle.setText(getString(R.string.platform_platform_country));
        }
        if (platformDialog == null) {
            platformDialog = new Dialog(activity, R.style.TransDialog);
            platformDialog.setContentView(R.layout.wallet_paytwo_dialog_platform);
            ListView platformList = platformDialog.findViewById(R.id.wallet_platform_dialog_list);
            platformList.setAdapter(platformAdapter);
            // Row taps are not handled here; the pay button below reads the selection back from
            // platformAdapter.
            platformList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });
            TextView platformDialogTitle = platformDialog.findViewById(R.id.wallet_platform_dialog_title);
            View back = platformDialog.findViewById(R.id.wallet_platform_dialog_back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    platformDialog.dismiss();
                }
            });
            platformDialog.findViewById(R.id.platform_btn_topay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no selection, openWeb shows an error toast, and the dialog is dismissed
                    // either way.
                    openWeb(platformAdapter.getSelectItem());
                    platformDialog.dismiss();
                }
            });
            platformDialogTitle.setText(getString(R.string.platform_select_platform));
        }
    }

    /**
     * Centres the dialog at 92% of the display width and 75% of its height. A 1080x1920 display
     * gives 993x1440 after the int casts. Any failure, such as a missing window, is only logged.
     */
    private void setDialogWidth(Dialog dialog) {
        try {
            WindowManager windowManager = activity.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = (int) (display.getWidth() * 0.92f); //设置宽度
            lp.height = (int) (display.getHeight() * 0.75f);
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(lp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Full display width, 60% of the height, pinned to the bottom with a slide animation style. A
     * 1920 pixel high display gives a height of 1152.
     */
    public void setDialogButton(Dialog dialog) {
        try {
            WindowManager windowManager = activity.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = display.getWidth(); //设置宽度
            lp.height = (int) (display.getHeight() * 0.6f);
            lp.gravity = Gravity.BOTTOM;
            lp.windowAnimations = R.style.BottomInAndOutStyle;
            dialog.getWindow().setAttributes(lp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initView() {
        platformTextConsume = contentView.findViewById(R.id.platform_text_consume);
        platformTextCountry = contentView.findViewById(R.id.platform_text_country);
        platformTextCountry.setOnClickListener(this);
        platformPayList = contentView.findViewById(R.id.platform_pay_list);
        platformTextCurrency = contentView.findViewById(R.id.platform_text_currency);
        // Two decimals in the default locale, so a money value of 12.5 shows as "12.50".
        platformTextConsume.setText(String.format("%.2f", money));
        platformTextCurrency.setText(currency + " ");
    }

    public void initAdapter() {
        // This cache helper is only passed on to Adapter_Platform.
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
                    // The icon source picks the branch. Null hides the image, a value starting
                    // with "http" is loaded by Glide, and anything else is taken as a mipmap
                    // resource name, as with the Google row's "googleicon".
                    if (iconUrl == null) {
                        view.setVisibility(View.GONE);
                    } else if (iconUrl.startsWith("http")) {
                        view.setVisibility(View.VISIBLE);
                        Glide.with(getContext())
                                .load(iconUrl)
                                .into(view);
                    } else {

                        view.setVisibility(View.VISIBLE);
                        // The resource lookup needs the host activity, so the image is left unset
                        // when it cannot be resolved.
                        if (getHaiActivity()) {
                            int mipmap = AppUtils.getResource(activity, iconUrl, "mipmap");
                            view.setImageResource(mipmap);
                        }
                    }
                    LinearLayout discount_combox = (LinearLayout) viewHolder.find(R.id.platform_channel_discount);
                    TextView discount_price = (TextView) viewHolder.find(R.id.platform_channel_discount_money);
                    TextView discount_price_change = (TextView) viewHolder.find(R.id.platform_channel_discount_percent);
                    try {
                        // With is_discount 1 the change shows in red with "-", with 2 in blue with
                        // "+"; any other value hides the discount block.
                        switch (item.getIs_discount()) {
                            case 1: {
                                discount_combox.setVisibility(View.VISIBLE);
                                discount_price_change.setTextColor(getContext().getResources().getColor(R.color.waller_platform_money_red));
                                discount_price_change.setText(String.format(PERCENTFORMAT, "-", item.getDiscount_price_change()));
                                discount_price.setText(String.format(PRICEFORMAT, item.getCurrency(), item.getDiscount_price()));
                                break;
                            }
                            case 2: {
                                discount_combox.setVisibility(View.VISIBLE);
                                discount_price_change.setTextColor(getContext().getResources().getColor(R.color.waller_platform_money_blue));
                                discount_price_change.setText(String.format(PERCENTFORMAT, "+", item.getDiscount_price_change()));
                                discount_price.setText(String.format(PRICEFORMAT, item.getCurrency(), item.getDiscount_price()));
                                break;
                            }
                            default: {
                                discount_combox.setVisibility(View.GONE);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The list's height is set explicitly, so every adapter notification recomputes it to fit
        // the current rows.
        channelAdapter.setNotifiCallBack(new IcommonAdapterNotifiCallBack() {
            @Override
            public void callNotifi() {

                if (platformPayList != null)
                    setListViewHeightBasedOnChildren(platformPayList);
            }
        });
        platformAdapter = new Adapter_Platform(getContext(), netCacheUtils);
        platformPayList.setAdapter(channelAdapter);
        setListViewHeightBasedOnChildren(platformPayList);
        platformPayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChannelBean item = channelAdapter.getItem(position);
                // Rows are matched to Google by name alone, so any channel named like the google
                // constant takes this path.
                if (item.getName().equals(google)) {
                    LogUtils.e("调用Google");
                    showLoading();
                    googlePayHelp.callGooglePay(sku, money, currency, extraString);
                } else {
                    requestPlatform(item);
                }
            }
        });
    }

    /**
     * A host that is not a HaiYouPayActivity throws ClassCastException in the cast; it is
     * swallowed and the method returns false. A successful cast is cached for later calls.
     */
    public boolean getHaiActivity() {
        if (activity == null) {
            try {
                activity = (HaiYouPayActivity) getActivity();
            } catch (Exception e) {
            }
        }
        return activity != null;
    }

    private void requestCountry() {
        // The loading dialog opened here is closed by requestChannel's success path.
        showLoading();
        countryAdapter.clear(true);
        Map<String, String> params = NetParams.param();
        params.put("price", money + "");
        params.put("currency", currency);
        HttpUtils.get(HaiyouPayConst.payCountryUrl(), params, this, new WalletNetCallback() {
            @Override
            public boolean isSuc(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    // Parsing fills the shared country with the default name and id and its list
                    // of countries.
                    EzResponse er = new EzResponse().parseJson(response.succeed(), country);
                    if (er.isSuccess()) {
                        countryAdapter.addAll(country.getList());
                        // Setting the label is posted through a view so it runs on that view's UI
                        // thread.
                        platformTextConsume.post(new Runnable() {
                            @Override
                            public void run() {
                                platformTextCountry.setText(country.getName());
                            }
                        });
                        // Loads the channels for the country the response just made current.
                        requestChannel();
                        return true;
                    }
                } else
                    ToastUtil.showShort(getContext(), getString(R.string.platform_lang_request_fail));
                return false;
            }
        });
    }

    private void requestChannel() {
        channelAdapter.clear(true);
        // The id is captured now so a response that arrives after the user switches country can be
        // told apart.
        final String countryId = country.getCountryId();
        List<ChannelBean> cache = channelCache.get(countryId);
        // An empty cached list counts as a miss and triggers a new request.
        if (cache == null || cache.isEmpty()) {
            Map<String, String> params = NetParams.param();
            params.put("country_id", countryId);
            params.put("price", money + "");
            params.put("currency", currency);
            // The extra string is sent here as extrastring and in requestPlatform as out_order_id.
            params.put("extrastring", extraString);
            HttpUtils.get(HaiyouPayConst.payModeUrl(), params, this, new WalletNetCallback() {
                @Override
                protected boolean isSuc(SimpleResponse<String, String> response) {
                    if (response.isSucceed()) {
                        EzResponse er = new EzResponse().parseJson(response.succeed(), channel);
                        if (er.isSuccess()) {
                            List<ChannelBean> list = channel.getList();
                            if (list != null && !list.isEmpty()) {
                                // The Google row is prepended only if the helper has already
                                // reported Google Play as available.
                                if (isShowGoogle) {
                                    if (googleChannel == null)
                                        createGoogleChannel();
                                    list.add(0, googleChannel);
                                }
                                // A late answer for a country no longer selected is only cached.
                                if (TextUtils.equals(countryId, country.getCountryId())) {
                                    channelAdapter.clear(false);
                                    channelAdapter.addAll(list);
                                }
                                // The cache gets its own copy of the list, including any Google
                                // row.
                                channelCache.put(countryId, new ArrayList<>(list));
                                dismissLoading();
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
        } else {
            // Cache hit: the list is filled from memory and no request is sent.
            channelAdapter.clear(false);
            channelAdapter.addAll(cache);
        }
    }

    /**
     * Builds the one shared Google row. Its name equals the google constant checked in the click
     * handler, and its icon name is resolved as a mipmap.
     */
    public void createGoogleChannel() {
        googleChannel = new ChannelBean();
        googleChannel.setName(google);
        googleChannel.setIconUrl("googleicon");
    }

    public final String google = "Google Play";
    ChannelBean googleChannel;

    /**
     * Sends the selected country and channel with the price, currency, extra string as
     * out_order_id and sku as product_id.
     */
    private void requestPlatform(final ChannelBean channel) {
        showLoading();
        if (channel == null) {
            LogUtils.e(" channel NULL");
            return;
        }
        platformAdapter.clear(true);
        Map<String, String> param = NetParams.param();
        final String countryId = country.getCountryId();
        param.put("country_id", countryId);
        param.put("mode_id", channel.getChannelId());
        param.put("price", money + "");
        param.put("currency", currency);
        param.put("out_order_id", extraString);
        String userId = NetParams.getUserId(getContext(), WalletConfig.APPID);
        // user_id is sent only when the stored id is non-empty.
        if (!TextUtils.isEmpty(userId))
            param.put("user_id", userId);
        param.put("product_id", sku);
        HttpUtils.get(HaiyouPayConst.urlPlatformPrice(), param, this, new WalletNetCallback() {
            @Override
            protected boolean isSuc(SimpleResponse<String, String> response) {
                if (response.isSucceed()) {
                    EzResponse ez = new EzResponse().parseJson(response.succeed());
                    if (ez.isSuccess()) {
                        // The parsed offers are handed to IsToWeb, which also closes the loading
                        // dialog.
                        List<PayMe> platforms = PayMe.parse(ez.dataJson);
                        IsToWeb(platforms);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void showPlatformDialog() {
        // The bottom layout is applied on each show so it follows the current display size.
        if (!platformDialog.isShowing()) {
            setDialogButton(platformDialog);
            platformDialog.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Both dialogs were sized from the old display dimensions, so they are closed rather
            // than kept at a stale size.
            if (platformDialog != null && platformDialog.isShowing()) {
                platformDialog.dismiss();
            }
            if (countryDialog != null && countryDialog.isShowing()) {
                countryDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the order id in shared preferences, opens a web fragment on the offer's pay URL with
     * the platform name as title, then broadcasts the order id locally on the wallet update
     * action.
     */
    private void openWeb(PayMe payMe) {
        if (payMe == null) {
            ToastUtil.showShort(getContext(), getString(R.string.platform_error_select_platform));
        } else {
            SharePrefUtils.put(getContext(), HaiYouPayHelp.ORDER_ID, payMe.getOrderId());
            PP_WebFragment fragment = new PP_WebFragment();
            Bundle bundle = new Bundle();
            bundle.putString("extra.url", payMe.getPayUrl());
            bundle.putString("extra.title", payMe.getPlatformName());
            fragment.setArguments(bundle);
            openFragment(fragment);
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
            Intent intent = new Intent(HaiyouReceiver.ACTION_WALLET_PAY_UPDATE);
            intent.putExtra(HaiyouReceiver.ORDER_ID, payMe.getOrderId());
            manager.sendBroadcast(intent);
        }
    }

    /**
     * Zero or null offers show an error toast, exactly one opens its web page directly, and more
     * than one fills the platform dialog for the user to choose.
     */
    public void IsToWeb(List<PayMe> platforms) {
        dismissLoading();
        if (platforms == null || platforms.size() == 0) {
            ToastUtil.showShort(getContext(), getString(R.string.platform_error_select_platform));
        } else if (platforms.size() == 1) {
            openWeb(platforms.get(0));
        } else {
            platformAdapter.addAll(platforms);
            showPlatformDialog();
        }
    }


    @Override
    public PayActivityTitle getFragmentTitle() {
        return title;
    }

    /**
     * The bundle keys here must match those read in init.
     */
    public static PP_firstFragment newInstance(String sku, double money, String currency, String extraString) {
        Bundle args = new Bundle();
        args.putString("sku", sku);
        args.putDouble("money", money);
        args.putString("currency", currency);
        args.putString("extraString", extraString);
        PP_firstFragment fragment = new PP_firstFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Built on first use by showLoading and reused afterwards.
     */
    LoadingDialog pd;

    public void showLoading() {
        try {
            if (pd == null) {
                // The dialog can be cancelled by back or an outside touch, so it may close before
                // a request finishes.
                final LoadingDialog.Builder loadBuilder = new LoadingDialog.Builder(getContext())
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
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        try {
            // Only the country dialog and the loading dialog are closed here.
            if (countryDialog != null && countryDialog.isShowing()) {
                countryDialog.dismiss();
            }
            dismissLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("  fragment  requestCode" + requestCode);
        // Results reach the Google helper only when it was created in init.
        if (googlePayHelp != null) {
            googlePayHelp.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Set once the Google helper reports Google Play as available; requestChannel then prepends
     * the Google row to each fresh list.
     */
    public boolean isShowGoogle = false;
    GoolgeHelpCallBack goolgeHelpCallBack = new GoolgeHelpCallBack() {

        @Override
        public void showGooglePay(final boolean state, String errorMessage) {
            // Adds the row to whatever list is showing now and to the cached ones. Later loads use
            // isShowGoogle instead.
            if (state) {
                isShowGoogle = true;
                if (googleChannel == null)
                    createGoogleChannel();
                // The cache holds lists separate from the adapter's, so each cached list gets the
                // row on its own.
                for (List<ChannelBean> cached : channelCache.values())
                    cached.add(0, googleChannel);
                channelAdapter.add(googleChannel);
            }
        }

        @Override
        public void dismissProgressDialog(boolean state, String errorMessage) {
            dismissLoading();
            // Only a failure shows the helper's error message.
            if (!state)
                ToastUtil.showShort(getContext(), errorMessage);
        }

        @Override
        public void payResult(Purchase purchase, boolean status, String errMsg) {
            setGoogleResult(status, purchase, errMsg);
        }
    };

    /**
     * Always returns RESULT_OK to the host, with the real outcome in the state extra. Purchase
     * details are added only when a purchase exists, and the host finishes only when state is
     * true.
     */
    public void setGoogleResult(boolean state, Purchase purchase, String errorMessage) {

        Intent intent = new Intent();
        intent.putExtra("state", state);
        intent.putExtra("errorMessage", errorMessage);
        if (purchase != null) {
            intent.putExtra("itemType", purchase.getItemType());
            intent.putExtra("jsonPurchaseInfo", purchase.getOriginalJson());
            intent.putExtra("signature", purchase.getSignature());
        }
        if (getHaiActivity()) {
            activity.setResult(Activity.RESULT_OK, intent);
            if (state)
                activity.finish();
        }
    }


    /**
     * Sizes the list so every row shows at once: it sums each row's measured height and adds the
     * dividers between rows. Three rows of 120 pixels with a 2 pixel divider give 360 + 2 * 2 =
     * 364.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (null == listAdapter) return;
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // A zero spec is MeasureSpec UNSPECIFIED, so each row reports its natural height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
