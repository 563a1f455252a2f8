/*
 * Runs one Google in-app purchase from start to finish around a GoogleBill instance and the
 * payment server. initGoogle must be called first to create and init the billing proxy;
 * onInitResult then reports whether Google Pay is available and queries inventory. callGooglePay
 * asks the server for an internal order id, and only when one arrives does the purchase flow
 * start. onPayResult reports the outcome, with purchase data and signature, back to the server,
 * and a purchase is consumed only after the server accepts it. Both network steps retry on failure
 * using the shared count, and the final result reaches the caller through GoolgeHelpCallBack.
 */
package com.example.paysdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.calvetor.google.pay.GoogleBill;
import cn.calvetor.google.pay.GoogleBillingCallback;
import cn.calvetor.google.pay.OnQueryInventoryCallback;
import cn.calvetor.google.pay.util.Purchase;
import cn.calvetor.google.pay.util.SkuDetails;

import com.example.paysdk.api.GoolgeHelpCallBack;
import com.example.paysdk.bean.EzResponse;
import com.example.paysdk.net.HaiyouPayConst;
import com.example.paysdk.net.HttpUtils;
import com.example.paysdk.net.SimpleResponse;
import com.example.paysdk.net.WalletNetCallback;
import com.torvidor.common.app.HaiYouAnalysisCommentUtils;
import com.torvidor.common.app.WalletConfig;
import com.torvidor.common.net.NetParams;
import com.torvidor.common.util.LogUtils;
import com.torvidor.common.util.SharePrefUtils;
import com.torvidor.common.util.ToastUtil;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayHelp implements GoogleBillingCallback, OnQueryInventoryCallback {
    /**
     * Request code passed to startPay and matched in onActivityResult.
     */
    public static final int REQUEST_GOOGLEPAY = 20002;
    GoolgeHelpCallBack goolgeHelpCallBack;
    GoogleBill payProxy;
    Activity context;
    public static final String GOOGLEPAY_RESULT_STATE = "state";
    public static final String GOOGLEPAY_RESULT_PURCHASE = "purchase";
    public static final String GOOGLEPAY_RESULT_ERRORMESSAGE = "errorMessage";
    /**
     * Set by onPayResult to the purchase on success and to null on failure; GoogleReportSever
     * reads it to choose between the success and fail reports.
     */
    protected Purchase purchase;
    /**
     * Internal order id from the server, sent back with the report.
     */
    String orderID;
    /**
     * Kept from callGooglePay for the analysis verification in onActivityResult.
     */
    String currency;
    double money;

    /**
     * Retry budget shared by the order-id request and the report. Each failure with count above 0
     * decrements it and retries, so starting at 3 a step makes up to four requests; successful
     * responses reset it to 3.
     */
    int count = 3;

    public GooglePayHelp(Activity context, GoolgeHelpCallBack goolgeHelpCallBack) {
        this.context = context;
        this.goolgeHelpCallBack = goolgeHelpCallBack;

    }

    /**
     * Without a public key no proxy is created, so payProxy stays null and the later startPay,
     * consume, onActivityResult and onDestroy calls are skipped by their null checks.
     */
    public void initGoogle() {
        if (HaiYouPaySDK.googlePublicKey == null) {
            LogUtils.e(" please  Call  HaiYouPaySDK.setGooglePublicKey()");
        } else {
            payProxy = new GoogleBill(context, HaiYouPaySDK.googlePublicKey, this);
            payProxy.setQuerySkuDetails(true);
            payProxy.setQueryInventoryCallback(this);
            payProxy.init();
        }
    }

    /**
     * Stores money and currency first so onActivityResult can pass them on; the purchase itself
     * starts only after the order id arrives.
     */
    public void callGooglePay(String sku, double money, String currency, String extraString) {
        this.money = money;
        this.currency = currency;
        getGoogleOrderID(sku, money, currency, extraString);

    }

    @Override
    public void onInitResult(boolean success, String message) {
        LogUtils.e(" 初始化结果： " + success);
        if (goolgeHelpCallBack != null) {
            goolgeHelpCallBack.showGooglePay(success, message);
        }
        // Inventory is queried only after a successful init, and onQueryInventory only logs the
        // results.
        if (success) {
            payProxy.queryInventory();
        }

    }

    @Override
    public void onPayResult(Purchase purchase, boolean success, String message) {
        LogUtils.e(" 支付结果： " + success + "   :" + message);
        if (success) {
            this.purchase = purchase;
        } else {
            this.purchase = null;
        }
        // Failures are reported too, so the server receives state fail for payments that did not
        // complete.
        GoogleReportSever(success, message);
    }

    @Override
    public void onConsumeResult(Purchase purchase, boolean success, String message) {
        LogUtils.e(" 消费结果： " + success + "   : " + message);
    }

    public void destory() {
        if (payProxy != null) {
            payProxy.onDestroy();
        }
    }

    /**
     * Returns true for every REQUEST_GOOGLEPAY result, even when the proxy is missing or does not
     * handle it, and false for other codes. The analysis verification runs only when the proxy
     * handled the result and HAVE_ANALYSIS is set.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_GOOGLEPAY) {
            if (payProxy != null && payProxy.onActivityResult(requestCode, resultCode, data)) {
                if (WalletConfig.HAVE_ANALYSIS) {
                    LogUtils.i("Appsflyer:支付验证");
                    HaiYouAnalysisCommentUtils.getHaiYouAnalysis().AppsFlyPayVerify(context, requestCode, resultCode, data, HaiYouPaySDK.googlePublicKey, money + "", currency);
                } else {
                    LogUtils.i("Appsflyer:支付验证,未调用");
                }
            }
            return true;
        }

        return false;

    }

    //获取谷歌支付的OrderID
    private void getGoogleOrderID(final String sku, final double money, final String currency, final String extraString) {

        // Query parameters are the price, currency, the caller's out_order_id, the product id, and
        // user_id when one is known.
        Map<String, String> params = NetParams.param();
        params.put("price", money + "");
        params.put("monetary_unit", currency);
        params.put("out_order_id", extraString);
        String userId = NetParams.getUserId(context, WalletConfig.APPID);
        if (!TextUtils.isEmpty(userId)) {//如果userid不为空 就放进去
            params.put("user_id", userId);
        }
        params.put("product_id", sku);

        HttpUtils.get(HaiyouPayConst.GoogleGetPayId(),
                params, this,
                new WalletNetCallback() {
                    @Override
                    protected boolean isSuc(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            String re = response.succeed();
                            EzResponse er = new EzResponse().parseJson(re);
                            if (er.isSuccess()) {
                                String dataJson = er.dataJson;
                                try {
                                    JSONObject jsonObject = new JSONObject(dataJson);
                                    // optString gives an empty string rather than an exception
                                    // when order_id is missing.
                                    String order = jsonObject.optString("order_id");
                                    orderID = order;
                                    // Saved under HaiYouPayHelp.ORDER_ID. HaiYouPayActivity clears
                                    // this key when it starts.
                                    SharePrefUtils.put(context, HaiYouPayHelp.ORDER_ID, order);
                                    count = 3;
                                    LogUtils.e(" googleOrderID" + order);
                                    if (payProxy != null) {
                                        // The purchase flow starts only here, after the order id
                                        // is saved, with extraString passed to the billing call.
                                        payProxy.startPay("inapp", sku, extraString, REQUEST_GOOGLEPAY);
                                    }
                                    if (goolgeHelpCallBack != null) {
                                        goolgeHelpCallBack.dismissProgressDialog(true, "success");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    getIDError(sku, money, currency, extraString, e.getMessage());
                                }
                            } else {
                                getIDError(sku, money, currency, extraString, er.msg);

                            }
                        } else {
                            getIDError(sku, money, currency, extraString, response.failed());
                        }
                        return true;
                    }

                });
    }


    /**
     * Retries the order-id request while count is above 0; once the budget is spent, it shows a
     * toast, reports a failed payResult and dismisses the dialog through the callback.
     */
    public void getIDError(String sku, double money, String currency, String extraString, String ErrorMessage) {
        if (count > 0) {
            count--;
            LogUtils.e(" 重复请求 获取googleID" + count);
            getGoogleOrderID(sku, money, currency, extraString);
        } else {
            LogUtils.e(" 获取Google ID  失败");
            ToastUtil.showShort(context, "ERROR_GETORDERID");
            goolgeHelpCallBack.payResult(null, false, "访问服务器失败: get google ID error");
            goolgeHelpCallBack.dismissProgressDialog(false, ErrorMessage);
        }
    }


    /**
     * Retries the report while count is above 0; once the budget is spent, the caller gets
     * payResult false with the stored purchase, which is non-null when Google reported success but
     * the report never got through.
     */
    public void ReportSeverError(boolean success, String message) {
        if (count > 0) {
            count--;
            LogUtils.e(" 重复请求 google支付成功上报" + count);
            GoogleReportSever(success, message);
        } else {
            if (goolgeHelpCallBack != null) {
                goolgeHelpCallBack.payResult(purchase, false, "report sever error");
            }
            LogUtils.e(" google支付成功上报失败");
        }
    }

    //google支付结束 向服务器提交内部订单号,Json,Signature,NetParams
    private void GoogleReportSever(final boolean success, final String message) {
        // A non-null purchase sends state succ with the purchase JSON, the signature and the
        // public key; otherwise only the order id, state fail and the public key are sent.
        Map<String, String> params = NetParams.param();
        if (purchase != null) {
            String OriginalJson = purchase.getOriginalJson();
            String signature = purchase.getSignature();

            params.put("state", "succ");
            params.put("order_id", orderID);//内部订单号
            params.put("INAPP_PURCHASE_DATA", OriginalJson);
            params.put("INAPP_DATA_SIGNATURE", signature);
            params.put("PUBLIC_KEY", HaiYouPaySDK.googlePublicKey);
            LogUtils.e("order_id  :   " + orderID + " \n");
            LogUtils.e("INAPP_PURCHASE_DATA  :   " + OriginalJson + " \n");
            LogUtils.e("INAPP_DATA_SIGNATURE  :   " + signature + " \n");
            LogUtils.e("PUBLIC_KEY  :   " + HaiYouPaySDK.googlePublicKey + " \n");
        } else {
            params.put("order_id", orderID);//内部订单号
            params.put("state", "fail");
            params.put("PUBLIC_KEY", HaiYouPaySDK.googlePublicKey);
        }
        HttpUtils.post(HaiyouPayConst.GoogelReportSever(), params, this,
                new WalletNetCallback() {
                    @Override
                    protected boolean isSuc(SimpleResponse<String, String> response) {
                        if (response.isSucceed()) {
                            String re = response.succeed();
                            LogUtils.e(" 上报支付结果： " + re);
                            count = 3;
                            EzResponse er = new EzResponse().parseJson(re);
                            // The payment counts as verified only when Google reported success, a
                            // purchase is held and the server accepted it, and only then is the
                            // purchase consumed. The message is the original one when verified or
                            // when Google failed, and the server's message when Google succeeded
                            // but the server refused, e.g. payResult(purchase, false, er.msg).
                            boolean verified = success && purchase != null && er.isSuccess();
                            if (verified && payProxy != null) {
                                payProxy.consume(purchase);
                            }
                            if (goolgeHelpCallBack != null) {
                                goolgeHelpCallBack.payResult(purchase, verified, verified || !success ? message : er.msg);
                            }
                        } else {
                            // Only transport failures retry; a server reply that rejects the
                            // purchase is final.
                            ReportSeverError(success, message);
                        }
                        return true;
                    }
                });
    }

    @Override
    public void onQueryInventory(Map<String, SkuDetails> skuDetailsMap) {
        LogUtils.e("查询结果：");
        if (skuDetailsMap != null) {
            Set<Map.Entry<String, SkuDetails>> entrySet = skuDetailsMap.entrySet();
            for (Map.Entry<String, SkuDetails> e : entrySet) {
                LogUtils.e("onQueryInventory:" + e.getKey() + " = " + String.valueOf(e.getValue()) + "\n");
            }
        }
    }
}
