/*
 * Shared facade that starts whichever analytics SDKs have keys and routes reports from the common
 * layer to them. Call setAnalysisKey before init, because init runs initAnalysis, which only logs
 * an error when application is null. initAnalysis starts AppsFlyer, TalkingData and Facebook for
 * non-empty keys only, then registers an Ianalysis callback. That callback forwards pay, login,
 * level and purchase-verification calls to this object's methods and the static helper classes.
 */
package com.example.haiyou_analysis;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torvidor.common.Interfaces.Ianalysis;
import com.torvidor.common.app.HaiYouAnalysisBaseConfig;
import com.torvidor.common.app.HaiYouAnalysisCommentUtils;
import com.torvidor.common.util.LogUtils;

public class HaiYouAnalysisSDK  extends HaiYouAnalysisBaseConfig {

    Context context;
    Application application;
    String appsflydev;
    String talkingDataKey;
    String FacebookID;

    @Override
    public void init(Context context) {
        super.init(context);
        this.context = context;
        initAnalysis();
        // setDebug looks up the AppsFlyer class again, so debug logging is set even when
        // AppsFlyInit was skipped because of an empty key.
        setDebug(true);
    }


    public void setAnalysisKey(Application application, String appsfly_devkey, String talkingData_Key,String Facebook_ID ){
        this.application = application;
        this.appsflydev = appsfly_devkey;
        this.talkingDataKey = talkingData_Key;
        this.FacebookID = Facebook_ID;
    }

    public void initAnalysis(){
        if (application == null) {
            LogUtils.errorLog("统计SDK 初始化失败  Activity == NULL");
        }else {
            if (!TextUtils.isEmpty(appsflydev)){
                AppsFlyAnalysisUtils.AppsFlyInit(application,appsflydev);
            }
            if (!TextUtils.isEmpty(talkingDataKey)){
                TalkingDataAnalysisUtils.init(application,talkingDataKey);
            }
            if (!TextUtils.isEmpty(FacebookID)){
                FaceBookAnalysisUtils.init(application);
            }
            // The callback is registered only on this branch, that is, only when application was
            // set before init.
            setHaiYouAnalysisCommentUtils();
        }
    }

    public void loginInUser(String username) {
        TalkingDataAnalysisUtils.loginInUser(username);
    }

    public void setUserLevel(int level){
        // Uses the context stored by init. Before init it is null, and TalkingDataAnalysisUtils
        // then skips the update.
        TalkingDataAnalysisUtils.setUserLevel(context,level);
    }

    public void setDebug(boolean isdebug){
        AppsFlyAnalysisUtils.setDebug(isdebug);
    }

    public void PayReport(Activity activity, String orderID, String goodsName, double currencyAmount, String currencyType, String payName) {
        LogUtils.errorLog("支付平台： " + payName);
        TalkingDataAnalysisUtils.Goods(orderID, goodsName, currencyAmount, currencyType, payName);
        // TalkingData receives every payment, but AppsFlyer only when payName is not google_pay.
        // For example, "paypal" goes to both and "google_pay" goes to TalkingData only. payName
        // must be non-null, or equals throws.
        if ( ! payName.equals("google_pay")){
            AppsFlyAnalysisUtils.Goods(activity, orderID, goodsName, currencyAmount, currencyType, payName);
        }
    }

    public void setHaiYouAnalysisCommentUtils() {
        HaiYouAnalysisCommentUtils.setAnalysisHelp(new Ianalysis() {
            @Override
            public void pay(Activity activity, String orderID, String goodsName, double currencyAmount, String currencyType, String payName) {
                PayReport(activity, orderID, goodsName, currencyAmount, currencyType, payName);
            }
            @Override
            public void loginin(String username) {
                loginInUser(username);
            }

            @Override
            public void setLevel(String grade,String level) {
                // A non-numeric level throws NumberFormatException, which is swallowed, so the
                // level stays unchanged. grade is not used.
                try {
                    // A non-numeric level throws NumberFormatException, which is swallowed, so the
                    // level stays unchanged. grade is not used.
                    setUserLevel(Integer.valueOf(level));
                }catch (Exception e){}
            }

            @Override
            public void AppsFlyPayVerify(Activity activity, int requestCode, int resultCode, Intent data, String publicKey, String Amount, String CurrencyCode) {
                super.AppsFlyPayVerify(activity, requestCode, resultCode, data, publicKey, Amount, CurrencyCode);
                // Any exception from verification, such as one from a null Intent, is swallowed
                // here and never reaches the common layer.
                try {
                    LogUtils.i("AppsFlyer 支付验证1 ");
                    Pay_AppsFlyPayVerify(activity, requestCode, resultCode, data, publicKey, Amount, CurrencyCode);
                }catch (Exception e){}
            }
        });
    }

    /**
     * Holder is initialised only on the first instance() call, so the JVM creates the shared
     * object lazily and once.
     */
    private static class Holder {
        static final HaiYouAnalysisSDK haiYouAnalysisSDK = new HaiYouAnalysisSDK();
    }

    public static HaiYouAnalysisSDK instance() {
        return HaiYouAnalysisSDK.Holder.haiYouAnalysisSDK;
    }


    public static void Pay_AppsFlyPayVerify(Activity activity, int requestCode, int resultCode, Intent data, String publicKey, String Amount, String CurrencyCode) {
        LogUtils.i("AppsFlyer 支付验证 2");
        AppsFlyAnalysisUtils.onActivityResult(activity,requestCode,resultCode,data,publicKey,Amount,CurrencyCode);
    }

}
