/*
 * Builds the three report endpoint URLs by appending a fixed path for activation, registration or
 * payment to a shared host prefix.
 */
package com.torvidor.common.analysis;

class HaiYouOwnAnalysis_UrlConstant {
    public static final String URL_HOST ="https://analysis.stats-sdk.example/api/";

    public static String getWelcomUrl(){
        return URL_HOST + "statistics.Receive/recordActivateAndVisit";
    }

    public static String getRegisterUrl(){
        return URL_HOST + "statistics.Receive/recordRegister";
    }

    public static String getPayUrl(){
        return URL_HOST + "statistics.Receive/recordPay";
    }
}
