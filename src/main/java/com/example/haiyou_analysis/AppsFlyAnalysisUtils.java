/*
 * Wraps the AppsFlyer SDK in static helpers that first look up its class by reflection, so an app
 * without the dependency only logs errors instead of crashing. setDebug and AppsFlyInit both set
 * the shared nohasClass flag, and Goods and onActivityResult read it, so reporting calls only log
 * until one of the first two has found the class. AppsFlyInit registers listeners, starts tracking
 * and initialises the library with the dev key. Goods sends a purchase event, and onActivityResult
 * passes a billing result to AppsFlyer for validation.
 */
package com.example.haiyou_analysis;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerTrackingRequestListener;
import com.torvidor.common.util.DeviceUtils;
import com.torvidor.common.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyAnalysisUtils {

    /**
     * Starts true, so Goods and onActivityResult only log an error until setDebug or AppsFlyInit
     * has loaded the AppsFlyer class.
     */
    static boolean nohasClass = true;
    /**
     * AppsFlyInit reads this when it sets the library's debug log, so a setDebug call made before
     * init also sets the level used at init.
     */
    static boolean Debug = false;

    public static void setDebug(boolean isdebug){
        Debug = isdebug;
        try {
            // If the dependency is absent, Class.forName throws and the method returns, so the
            // AppsFlyerLib call below is never reached and cannot fail on the missing class.
            Class.forName("com.appsflyer.AppsFlyerLib");
            nohasClass = false;
        } catch (ClassNotFoundException e) {
            nohasClass = true;
            LogUtils.errorLog("请导入AppsFlyerLib依赖包");
            return;
        }
        AppsFlyerLib.getInstance().setDebugLog(Debug);
    }

    public static void AppsFlyInit(Application application,String devkey) {
        // The outer catch prints any Exception thrown by the SDK calls, so a failed init never
        // reaches the caller and leaves nohasClass false.
        try {
            try {
                Class.forName("com.appsflyer.AppsFlyerLib");
                nohasClass = false;
            } catch (ClassNotFoundException e) {
                nohasClass = true;
                LogUtils.errorLog("请导入AppsFlyerLib依赖包");
                return;
            }
            AppsFlyerLib.getInstance().setDebugLog(Debug);
            // This listener receives the results of validateAndTrackInAppPurchase, which
            // onActivityResult starts, and only logs success or the error text.
            AppsFlyerLib.getInstance().registerValidatorListener(application, new AppsFlyerInAppPurchaseValidatorListener() {
                @Override
                public void onValidateInApp() {
                    LogUtils.errorLog("AppsFlyer 支付验证成功： " + "Purchase validated successfully");
                }
                @Override
                public void onValidateInAppFailure(String error) {
                    LogUtils.errorLog("AppsFlyer 支付验证 失败："  + error);
                }
            });
            AppsFlyerTrackingRequestListener trackingListener = new AppsFlyerTrackingRequestListener() {
                @Override
                public void onTrackingRequestSuccess() {
                    Log.d("Debug", "Got 200 response from server");
                }

                @Override
                public void onTrackingRequestFailure(String error) {
                    Log.d("Debug", error);
                }
            };
            AppsFlyerLib.getInstance().startTracking(application, devkey, trackingListener);

            AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
                @Override
                public void onInstallConversionDataLoaded(Map<String, String> map) {

                }

                @Override
                public void onInstallConversionFailure(String s) {

                }

                @Override
                public void onAppOpenAttribution(Map<String, String> map) {

                }

                @Override
                public void onAttributionFailure(String s) {

                }
            };

            AppsFlyerLib.getInstance().startTracking(application);
            // Passes the IMEI and Android ID read through DeviceUtils to the SDK as device
            // identifiers.
            AppsFlyerLib.getInstance().setImeiData(DeviceUtils.getImei(application));
            AppsFlyerLib.getInstance().setAndroidIdData(DeviceUtils.getAndroidID(application));
            AppsFlyerLib.getInstance().init(devkey, conversionDataListener, application);
            LogUtils.i("AppsFly初始化： ");
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Sends the purchase as an af_purchase event. For example, Goods(a, "o1", "gem", 4.99, "USD",
     * p) sends af_revenue 4.99, af_currency USD, af_order_id o1, and gem as both content type and
     * content id.
     */
    public static void Goods(Activity activity, String orderID, String goodsName, double currencyAmount, String currencyType, String payName) {
        if (nohasClass) {
            LogUtils.errorLog("请导入AppsFlyer依赖包");
        }else {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_revenue", currencyAmount);
            eventValue.put("af_content_type", goodsName);
            eventValue.put("af_content_id", goodsName);
            eventValue.put("af_currency", currencyType);
            eventValue.put("af_order_id", orderID);
            AppsFlyerLib.getInstance().trackEvent(activity, "af_purchase", eventValue);
            LogUtils.i("AppsFlyer 支付上报 参数： " + orderID + "  " + goodsName + "   " + currencyAmount + "    " + currencyType + "    ");
        }
    }


    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, String publickey, String Amount, String CurrencyCode) {
        // data must be non-null, or getStringExtra throws before any checks run.
        final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        final String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Validation runs only for RESULT_OK when both the purchase data and signature extras are
        // present. Its outcome arrives at the validator listener that AppsFlyInit registered.
        if (resultCode == Activity.RESULT_OK && purchaseData != null && dataSignature != null) {
            if (nohasClass) {
                LogUtils.errorLog("请导入AppsFlyer依赖包");
            }else {
                HashMap<String, String> event = new HashMap<>();
                event.put("af_price", "9");

                AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(activity.getApplicationContext(), publickey,
                        dataSignature, purchaseData, Amount, CurrencyCode, event);
                LogUtils.i("AppsFlyer 支付验证中 ");
            }
        } else {
            LogUtils.i("AppsFlyer 支付验证—— 交易未完成 ");
        }
    }


}
