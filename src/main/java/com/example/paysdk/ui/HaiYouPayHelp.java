/*
 * Routes a purchase to either the in-app HaiYouPayActivity flow or the Google billing flow, then
 * checks the resulting order with the server. HaiYouPaySDK.PayMode and WalletConfig.thirdPay
 * decide which flow runs. Both flows end in questOrder, which reads the pending order ID stored
 * under ORDER_ID in shared preferences and passes it to queryOrderID. That query fills a
 * HaiYouPayResult, clears the stored ID when it matches, and hands the result to the registered
 * HaiYouPayCallBack. The constructor registers a local broadcast receiver, and ondestory
 * unregisters it, cancels requests and pending retries, and nulls the activity.
 */
package com.example.paysdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.calvetor.google.pay.util.Purchase;

import com.example.paysdk.R;
import com.example.paysdk.api.GoolgeHelpCallBack;
import com.example.paysdk.api.HaiYouPayCallBack;
import com.example.paysdk.api.HaiYouPayResult;
import com.example.paysdk.api.HaiyouPayUpdate;
import com.example.paysdk.api.HaiyouReceiver;
import com.example.paysdk.net.HaiyouPayConst;
import com.example.paysdk.net.HttpUtils;
import com.example.paysdk.net.SimpleResponse;
import com.example.paysdk.net.WalletNetCallback;
import com.torvidor.common.analysis.HaiYouOwnAnalysisSDK;
import com.torvidor.common.app.HaiYouAnalysisCommentUtils;
import com.torvidor.common.app.WalletConfig;
import com.torvidor.common.floatwindow.dialog.LoadingDialog;
import com.torvidor.common.net.NetParams;
import com.torvidor.common.os.WeakHandler;
import com.torvidor.common.util.LogUtils;
import com.torvidor.common.util.SharePrefUtils;
import com.torvidor.common.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * The HaiyouReceiver built in the constructor is given this helper as its HaiyouPayUpdate. The
 * WeakHandler is built with this class as its Handler.Callback and is used here only for delayed
 * retries.
 */
public class HaiYouPayHelp implements HaiyouPayUpdate, Handler.Callback, DialogInterface.OnCancelListener {
    HaiyouReceiver receiver;
    private WeakHandler handler;
    Activity activity;
    /**
     * Request code used with startActivityForResult for HaiYouPayActivity. onActivityResult
     * matches it to read that activity's result extras.
     */
    public static final int REQUEST_CODE_PAYPLATFORM = 20001;
    /**
     * Shared-preference key of the pending platform order. questOrder reads it, and queryOrderID
     * blanks it once the server answers for that same ID.
     */
    public static final String ORDER_ID = "platform_orderID";
    GooglePayHelp googlePayHelp;
    public HaiYouPayCallBack haiYouPayCallBack;
    /**
     * Static, so every instance shares one lock. Only ondestory takes it.
     */
    private static final Object lock = new Object();
    /**
     * Created on the first showLoading call and reused afterwards.
     */
    LoadingDialog pd;

    /**
     * Needs a live Activity. It serves as the context for dialogs, preferences and HTTP request
     * tags, and for the LocalBroadcastManager registration that ondestory undoes.
     */
    public HaiYouPayHelp(Activity activity) {
        this.activity = activity;
        receiver = new HaiyouReceiver(this);
        handler = new WeakHandler(this);
        IntentFilter updateFilter = new IntentFilter(HaiyouReceiver.ACTION_WALLET_PAY_UPDATE);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity);
        lbm.registerReceiver(receiver, updateFilter);
    }

    public void addHaiYouPayCallBack(HaiYouPayCallBack callBack) {
        this.haiYouPayCallBack = callBack;
    }

    /**
     * PayMode 1 goes to Google and 2 to the platform activity. With 3, WalletConfig.thirdPay
     * decides: true means the platform. Any other PayMode value matches no case, so nothing
     * starts. With a null activity, as after ondestory, it only logs.
     */
    public void startPay(String skuID, double money, String currency, String ExtraString) {
        if (activity == null) {
            LogUtils.e("startPay方法 activity==NULL");
        } else {
            LogUtils.e("商品ID: " + skuID + " " + money + "  " + currency + "  " + ExtraString);

            switch (HaiYouPaySDK.PayMode) {
                case HaiYouPaySDK.ONLYHAIYOUPAY:
                    haiyouPay(skuID, money, currency, ExtraString);
                    break;
                case HaiYouPaySDK.ONLYGOOGLE:
                    googlePay(skuID, money, currency, ExtraString);
                    break;
                case HaiYouPaySDK.ALL:
                    if (WalletConfig.thirdPay)
                        haiyouPay(skuID, money, currency, ExtraString);
                    else
                        googlePay(skuID, money, currency, ExtraString);
                    break;
            }

        }
    }

    /**
     * A non-positive amount only shows a toast. The activity still launches, without a money
     * extra, as long as currency is non-null. A null currency shows the currency toast and starts
     * nothing. ExtraString is attached only inside the non-null currency branch.
     */
    void haiyouPay(String skuID, double money, String currency, String ExtraString) {
        Intent pay = new Intent(activity, HaiYouPayActivity.class);
        if (money > 0)
            pay.putExtra("money", money);
        else
            ToastUtil.showShort(activity, activity.getString(R.string.platform_money_error));
        if (skuID != null) {
            pay.putExtra("sku", skuID);
        }
        if (currency != null) {
            pay.putExtra("currency", currency);
            if (ExtraString != null) {
                pay.putExtra("ExtraString", ExtraString);
            }
            activity.startActivityForResult(pay, REQUEST_CODE_PAYPLATFORM);
        } else
            ToastUtil.showShort(activity, activity.getString(R.string.platform_currecy_error));
    }

    /**
     * Builds a new GooglePayHelp on each call, replacing any earlier one, and starts its setup
     * with initGoogle. The purchase itself is launched only from the showGooglePay callback.
     */
    void googlePay(String skuID, double money, String currency, String ExtraString) {
        googlePayHelp = new GooglePayHelp(activity, new GoolgeHelpCallBack() {
            @Override
            public void showGooglePay(boolean isShow, String errorMsg) {
                // Setup failed, so the error is reported as a failed Google result with no
                // Purchase, and no order query follows.
                if (!isShow) {
                    if (haiYouPayCallBack != null)
                        haiYouPayCallBack.onGoogleResult(false, null, errorMsg);
                } else {
                    // The loading dialog is shown before the purchase call and is hidden again
                    // from dismissProgressDialog.
                    showLoading(activity);
                    googlePayHelp.callGooglePay(skuID, money, currency, ExtraString);
                }
            }

            @Override
            public void dismissProgressDialog(boolean result, String errorMsg) {
                dismissLoading();
            }

            @Override
            public void payResult(Purchase result, boolean isSuccess, String Error) {
                if (haiYouPayCallBack != null)
                    haiYouPayCallBack.onGoogleResult(isSuccess, result, Error);
                // Every purchase outcome, including a failed one, triggers the server check of the
                // stored order ID.
                questOrder();
            }
        });
        googlePayHelp.initGoogle();
    }

    /**
     * onQueryResult always receives orderId. A parse failure reports nothing and schedules another
     * query in 3 s, until ondestory drops it.
     */
    public void queryOrderID(final String orderId) {
        // The order ID is sent as order_id, added to the base parameters from NetParams.param().
        Map<String, String> params = NetParams.param();
        params.put("order_id", orderId);
        HttpUtils.get(HaiyouPayConst.payCheckOrderUrl(), params, activity, new WalletNetCallback() {
            @Override
            public boolean isSuc(SimpleResponse<String, String> response) {
                // The result carries the queried ID even when the request fails.
                HaiYouPayResult result = new HaiYouPayResult();
                result.orderId = orderId;
                if (WalletConfig.DEBUG) {
                    LogUtils.d(response.isSucceed() ? response.succeed() : response.failed());
                }
                if (response.isSucceed()) {
                    try {
                        // Expected shape: a top-level code, plus data.order_info holding
                        // out_order_id (returned as extraString), price, monetary_unit,
                        // product_id, platform_name and state. Missing keys fall back to the opt
                        // defaults, so a missing state becomes PAY_STATUS_UNKNOWN.
                        JSONObject object = new JSONObject(response.succeed());
                        result.resultCode = object.optInt("code");
                        JSONObject data = object.optJSONObject("data");
                        if (data != null) {
                            JSONObject order = data.optJSONObject("order_info");
                            if (order != null) {
                                result.extraString = order.optString("out_order_id");
                                result.price = order.optDouble("price");
                                result.currency = order.optString("monetary_unit");
                                result.productId = order.optString("product_id");
                                result.platformName = order.optString("platform_name");
                                result.status = order.optString("state", HaiYouPayResult.PAY_STATUS_UNKNOWN);
                                LogUtils.errorLog("支付平台: " + result.platformName);
                                // Analytics are sent only for a successful state. The analysis pay
                                // event is sent when HAVE_ANALYSIS is set, and Report_Pay is
                                // always sent, with the price turned into text, so 9.99 becomes
                                // "9.99".
                                if (result.status.equals(HaiYouPayResult.PAY_STATUS_SUCCESS)) {
                                    if (WalletConfig.HAVE_ANALYSIS) {
                                        HaiYouAnalysisCommentUtils.getHaiYouAnalysis().pay(activity,
                                                result.orderId, result.productId, result.price,
                                                result.currency, result.platformName);
                                    }
                                    HaiYouOwnAnalysisSDK.instance().Report_Pay(result.orderId, result.price + "", result.currency);
                                }
                            }
                        }
                        if (activity != null) {
                            // The stored ID is cleared only when it equals the one just queried,
                            // so a different stored ID is kept for a later questOrder.
                            String orderID = SharePrefUtils.getString(activity, ORDER_ID, "");
                            if (orderID.equals(orderId)) {
                                SharePrefUtils.putString(activity, ORDER_ID, "");
                            }
                        }
                    } catch (Exception e) {
                        //解析失败，3秒后重新查询
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                queryOrderID(orderId);
                            }
                        }, 3000);
                        if (WalletConfig.DEBUG)
                            e.printStackTrace();
                        // Returns before onQueryResult, so the callback hears nothing for this
                        // attempt.
                        return true;
                    }
                } else {
                    // A failed HTTP response skips parsing but is still reported, with resultCode
                    // set to PAY_RESULT_REQUEST_FAIL.
                    result.resultCode = HaiYouPayResult.PAY_RESULT_REQUEST_FAIL;
                }
                if (haiYouPayCallBack != null)
                    haiYouPayCallBack.onQueryResult(result);
                return true;
            }
        });
    }

    /**
     * Must be forwarded from the host activity's onActivityResult. With no callback set it returns
     * at once, so neither the order query nor the forwarding of Google results happens.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (haiYouPayCallBack == null) {
            if (WalletConfig.DEBUG)
                LogUtils.e("支付回调为空： ");
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_PAYPLATFORM:
                if (resultCode == Activity.RESULT_OK) {
                    // A RESULT_OK reply is read from extras: state, errorMessage and, when
                    // itemType is non-empty, a Purchase rebuilt from jsonPurchaseInfo and
                    // signature. If building the Purchase throws, purchase stays null.
                    boolean isSuc = data.getBooleanExtra("state", false);
                    String Error = data.getStringExtra("errorMessage");
                    String mItemType = data.getStringExtra("itemType");
                    Purchase purchase = null;
                    if (!TextUtils.isEmpty(mItemType)) {
                        try {
                            purchase = new Purchase(mItemType, data.getStringExtra("jsonPurchaseInfo"), data.getStringExtra("signature"));

                        } catch (Exception ingnore) {

                        }
                    }
                    if (haiYouPayCallBack != null)
                        haiYouPayCallBack.onGoogleResult(isSuc, purchase, Error);
                }
                // Runs for every result code, including a cancelled activity.
                questOrder();
                break;
            // Google billing results go to the GooglePayHelp from the last googlePay call, if one
            // exists.
            case GooglePayHelp.REQUEST_GOOGLEPAY:
                if (googlePayHelp != null)
                    googlePayHelp.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


    /**
     * Does nothing when activity is null. An empty stored ID is only logged.
     */
    void questOrder() {
        if (activity != null) {
            String orderID = SharePrefUtils.get(activity, ORDER_ID, "");
            if (TextUtils.isEmpty(orderID)) {
                if (WalletConfig.DEBUG)
                    LogUtils.e("查询订单号为空： ");
            } else {
                queryOrderID(orderID);
            }
        }
    }

    /**
     * HaiyouPayUpdate method that passes the order ID to onPayStart, or drops it when no callback
     * is registered.
     */
    @Override
    public void commitOrder(String orderId) {
        if (haiYouPayCallBack == null) {
            if (WalletConfig.DEBUG)
                LogUtils.e("支付回调为空： ");
            return;
        }
        haiYouPayCallBack.onPayStart(orderId);
    }

    /**
     * Tears down in this order: requests tagged with the activity, queued handler work including
     * parse retries, the GooglePayHelp, the dialog, the receiver, and finally the activity field.
     * An exception stops the remaining steps without any report.
     */
    public void ondestory() {
        try {
            synchronized (lock) {
                HttpUtils.cancel(activity);
                handler.removeCallbacksAndMessages(null);
                if (googlePayHelp != null)
                    googlePayHelp.destory();
                dismissLoading();
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity);
                lbm.unregisterReceiver(receiver);
                // Once this is null, startPay only logs and questOrder does nothing.
                activity = null;
            }
        } catch (Exception ignore) {

        }

    }

    /**
     * Cancelling the dialog triggers no extra action here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

    }

    /**
     * Messages are consumed with no action, since the handler only runs posted runnables.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }

    /**
     * 显示
     */
    public void showLoading(Context mContext) {
        // A null context is ignored.
        if (mContext == null)
            return;
        try {
            // The dialog is bound to the context from the first call. Later calls reuse it even
            // when a different context is passed.
            if (pd == null) {
                LoadingDialog.Builder builder = new LoadingDialog.Builder(mContext)
                        .setMessage("Loading...")
                        .setCancelable(true)
                        .setCancelOutside(true);
                pd = builder.create();
            }
            pd.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏
     */
    public void dismissLoading() {
        // Does nothing when no dialog exists or it is already hidden. Exceptions are only printed.
        try {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
