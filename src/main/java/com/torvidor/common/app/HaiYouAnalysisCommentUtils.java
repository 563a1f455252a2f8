/*
 * Holds one process-wide Ianalysis implementation, which WalletHelp uses to forward player rank
 * and level updates. It also supplies a logging fallback when no implementation has been
 * registered.
 */
package com.torvidor.common.app;

import android.app.Activity;

import com.torvidor.common.Interfaces.Ianalysis;
import com.torvidor.common.util.LogUtils;

public class HaiYouAnalysisCommentUtils {
    /**
     * Stays null until setAnalysisHelp is called, and is read only through getHaiYouAnalysis.
     */
    private static Ianalysis haiYouAnalysis;

    public static void setAnalysisHelp(Ianalysis analysis) {
        haiYouAnalysis = analysis;
    }

    public static Ianalysis getHaiYouAnalysis() {
        // Never returns null. With no registered implementation, each call builds a fresh
        // anonymous Ianalysis whose pay, loginin and setLevel only log an error. The error tells
        // the caller to register the analysis SDK with WalletHelp.addSDK and to call
        // WalletHelp.init.
        return haiYouAnalysis == null ? new Ianalysis() {
            @Override
            public void pay(Activity activity, String orderID, String goodsName, double currencyAmount, String currencyType, String paymentType) {
                LogUtils.errorLog("haiyouAnalysis" + "统计错误 请调用"+ " WalletHelp.addSDK(HaiYouAnalysisSDK.instance()); " + "和  WalletHelp.init（） ");
            }

            @Override
            public void loginin(String userID) {
                LogUtils.errorLog("haiyouAnalysis" + "统计错误 请调用"+ " WalletHelp.addSDK(HaiYouAnalysisSDK.instance()); " + "和  WalletHelp.init（） ");
            }

            @Override
            public void setLevel(String grade, String level) {
                LogUtils.errorLog("haiyouAnalysis" + "统计错误 请调用"+ " WalletHelp.addSDK(HaiYouAnalysisSDK.instance()); " + "和  WalletHelp.init（） ");
            }
        } : haiYouAnalysis;
    }
}
