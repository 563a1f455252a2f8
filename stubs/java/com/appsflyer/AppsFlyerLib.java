// A plain stand-in for AppsFlyer's AppsFlyerLib, used because AppsFlyer's SDK can't be had here.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Records every call in calls (e.g. "trackEvent af_purchase {af_revenue=1.0, ...}") and logs it.
 * No service is reached: listeners are kept but not called, except that purchase validation
 * fails.
 */
public class AppsFlyerLib {

    public static final List<String> calls = new ArrayList<>();
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private AppsFlyerInAppPurchaseValidatorListener validatorListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    private static void record(String call) {
        calls.add(call);
        Log.d("AppsFlyerLib", call);
    }

    public void setDebugLog(boolean debug) {
        record("setDebugLog " + debug);
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        validatorListener = listener;
        record("registerValidatorListener");
    }

    public void startTracking(Application application, String devKey, AppsFlyerTrackingRequestListener listener) {
        record("startTracking " + devKey);
    }

    public void startTracking(Application application) {
        record("startTracking");
    }

    public void setImeiData(String imei) {
        record("setImeiData " + imei);
    }

    public void setAndroidIdData(String androidId) {
        record("setAndroidIdData " + androidId);
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        record("init " + devKey);
        return this;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        record("trackEvent " + eventName + " " + eventValues);
    }

    public void validateAndTrackInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
                                              String price, String currency, Map<String, String> additionalParameters) {
        record("validateAndTrackInAppPurchase " + publicKey + " " + signature + " " + purchaseData + " " + price + " "
                + currency + " " + additionalParameters);
        if (validatorListener != null) validatorListener.onValidateInAppFailure("no validation service here");
    }
}
