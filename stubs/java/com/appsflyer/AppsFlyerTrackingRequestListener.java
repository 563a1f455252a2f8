// A plain stand-in for AppsFlyer's AppsFlyerTrackingRequestListener, used because AppsFlyer's SDK can't be had here.
package com.appsflyer;

public interface AppsFlyerTrackingRequestListener {

    void onTrackingRequestSuccess();

    void onTrackingRequestFailure(String error);
}
