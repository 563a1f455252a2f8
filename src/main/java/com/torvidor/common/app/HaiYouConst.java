/*
 * Builds the endpoint URLs for the SDK's backend requests. The pay-switch and activity endpoints
 * share URL_PAY_HOST, while the referrer report uses its own host.
 */
package com.torvidor.common.app;

public class HaiYouConst {
    public static final String URL_PAY_HOST = "https://api.sdkhost.example/pay/";

    public static String paySwitchUrl() {
        // Ends with '?', so query parameters can follow directly.
        return URL_PAY_HOST + "game.Auth/index?";
    }
    public static String ActivityUrl(){
        return  URL_PAY_HOST+ "activity.Activity/index";
    }
    public static String ReportReferrer(){
        return "https://report.sdkportal.example/pay/device.Referrer/saveDeviceReferrer?";
    }

}
