// A plain stand-in for AppsFlyer's AppsFlyerInAppPurchaseValidatorListener, used because AppsFlyer's SDK can't be had here.
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener {

    void onValidateInApp();

    void onValidateInAppFailure(String error);
}
