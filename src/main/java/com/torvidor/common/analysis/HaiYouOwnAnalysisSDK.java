/*
 * Reports activation, registration and payment events to an analytics server as POST requests. The
 * single lazily created instance has no fields of its own. The user id and referrer live in
 * HaiYouAnalysisConstant's static fields: initHaiYouOwnAnalysis loads them from NetParams storage,
 * and setUserID or Report_Register update them. Each report starts from baseParams, adds its own
 * fields, and goes through report, which passes the server's answer to an optional ReportCallBack.
 * WalletConfig.APPID must be set before init because user ids are stored per APPID.
 */
package com.torvidor.common.analysis;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.torvidor.common.app.WalletConfig;
import com.torvidor.common.net.HttpResponse;
import com.torvidor.common.net.NetCallback;
import com.torvidor.common.net.NetParams;
import com.torvidor.common.net.SimpleNetUtils;
import com.torvidor.common.util.LogUtils;

import java.util.Map;

/**
 * 数据分析SDK  ，这里上报数据，包含有 激活 注册 和支付数据
 */

public class HaiYouOwnAnalysisSDK {

    /**
     * Initialization-on-demand holder: the instance is built on the first instance() call, and
     * class-loading rules make that creation thread-safe.
     */
    private static class Holder {
        static final HaiYouOwnAnalysisSDK haiYouAnalysisSDK = new HaiYouOwnAnalysisSDK();
    }
    public static HaiYouOwnAnalysisSDK instance(){
        return Holder.haiYouAnalysisSDK;
    }
    private HaiYouOwnAnalysisSDK(){

    }

    /**
     * 设置用户ID
     *
     * @param c
     * @param userID
     */

    public void setUserID(Context c, String userID) {
        // A null context only logs an error, so the id is not persisted but is still set in memory
        // below, whereas an empty id returns before anything changes.
        if (c == null) {
            LogUtils.errorLog("HaiYouOwnAnalysisSDK: - setUserID Error : context 为空");
        } else if (TextUtils.isEmpty(userID)) {
            LogUtils.errorLog("HaiYouOwnAnalysisSDK: - setUserID Error : 缺少参数 userID");
            return;
        } else {
            NetParams.saveUserId(c, WalletConfig.APPID, userID);
        }
        HaiYouAnalysisConstant.USERID = userID;
        LogUtils.e("HaiYouOwnAnalysisSDK: setUserID =" + userID);
    }

    /**
     * 初始化游玩归因
     */
    public void initHaiYouOwnAnalysis(Context context) {
        if (context == null) {
            LogUtils.errorLog("HaiYouOwnAnalysisSDK: 未读取到context ");
            return;
        }
        // Without an APPID, nothing is loaded and no activation report is sent.
        if (TextUtils.isEmpty(WalletConfig.APPID)) {
            LogUtils.errorLog("HaiYouOwnAnalysisSDK: 未读取到APPID  请在 WalletHelp.init() 中 设置APPID");
            return;
        }

        // Loading the stored values before Report_Welcom means the activation report already
        // carries the saved referrer and user id.
        HaiYouAnalysisConstant.REFERRER = NetParams.getReferrer(context);
        HaiYouAnalysisConstant.USERID = NetParams.getUserId(context, WalletConfig.APPID);
        // 激活统计
        Report_Welcom();
    }

    /*
    * 基础参数
    * */
    public Map<String, String> baseParams(){
        Map<String, String> param = NetParams.param();
        // The placeholder is written back into the static field, so later reports keep sending it
        // until something replaces REFERRER.
        if (TextUtils.isEmpty(HaiYouAnalysisConstant.REFERRER)) {
            HaiYouAnalysisConstant.REFERRER = "referrer is null";
        }
        // user_id is omitted while no id is known, and Report_Pay checks for this to detect a
        // missing id.
        if (!TextUtils.isEmpty(HaiYouAnalysisConstant.USERID)) {
            param.put("user_id", HaiYouAnalysisConstant.USERID);
        }
        param.put("referrer", HaiYouAnalysisConstant.REFERRER);
        LogUtils.i("HaiYouOwnAnalysisSDK: 基础参数： " + param.toString());
        return param;
    }

    /**
     * 打开游戏 - 激活统计
     */
    public void Report_Welcom() {
        Report_Welcom(null);
    }
    public void Report_Welcom(final ReportCallBack callBack){
        // 上报数据
        Map<String, String> map = baseParams();
        report(HaiYouOwnAnalysis_UrlConstant.getWelcomUrl(), map, callBack);
        LogUtils.i("游戏激活");
    }
    /**
     * 用户注册数据上报
     *
     * @param user_id
     */
    public void Report_Register(Activity activity, String user_id) {
        Report_Register(activity, user_id, null);
    }
    /**
     * The id is persisted and made current before baseParams runs, so this report and later ones
     * carry it, and the explicit put below repeats the value baseParams already added.
     */
    public void Report_Register(Activity activity, String user_id, final ReportCallBack callBack) {

        if (TextUtils.isEmpty(user_id)) {
            LogUtils.errorLog("HaiYouOwnAnalysisSDK: - Report_Register Error : 缺少参数 user_ID");
            return;
        } else {
            NetParams.saveUserId(activity, WalletConfig.APPID, user_id);
        }

        HaiYouAnalysisConstant.USERID = user_id;
        Map<String, String> map = baseParams();
        // 用户信息
        map.put("user_id", user_id);
        report(HaiYouOwnAnalysis_UrlConstant.getRegisterUrl(), map, callBack);
        LogUtils.i("用户上报");
    }

    /**
     * 用户支付统计
     *
     * @param order_id
     * @param amount
     * @param monetary_unit
     */
    public void Report_Pay(String order_id, String amount, String monetary_unit) {
        Report_Pay(order_id, amount, monetary_unit, null);
    }
    public void Report_Pay(String order_id, String amount, String monetary_unit, final ReportCallBack callBack) {

        // 判断 是否为0元支付
        try {
            Double d = Double.valueOf(amount);
            if (d == 0) {
                LogUtils.errorLog("HaiYouOwnAnalysisSDK: -Report_Pay Error : 支付金额不能为0 ");
                return;
            }
        } catch (Exception e) {
            LogUtils.errorLog("HaiYouOwnAnalysisSDK: -Report_Pay Error : 支付金额转double 错误  ");
            return;
        }

        // 判断 订单号
        if (TextUtils.isEmpty(order_id)) {
            LogUtils.errorLog("HaiYouOwnAnalysisSDK: -Report_Pay Error : 支付订单号不能为空 ");
            return;
        }

        Map<String, String> map = baseParams();
        String userID = map.get("user_id");

        // A missing user id is only logged, and the payment is still reported without user_id.
        if (TextUtils.isEmpty(userID)) {
            LogUtils.errorLog("HaiYouOwnAnalysis-Report_Pay Error : UserID 为空 请在支付行为之前调用 setUserID() ");
        }

        // 支付信息
        map.put("amount", "" + amount);
        map.put("monetary_unit", monetary_unit);
        map.put("order_id", order_id);

        report(HaiYouOwnAnalysis_UrlConstant.getPayUrl(), map, callBack);
        LogUtils.i("用户支付上报");
    }

    void report(String url, Map<String, String> map, final ReportCallBack reportCallBack) {
        // Every outcome is logged; a null ReportCallBack only skips the notification, and on
        // failure the callback receives the failure body instead of the success body.
        SimpleNetUtils.post(url, map, "", new NetCallback() {
            @Override
            public void onResponse(Object tag, HttpResponse body) {
                LogUtils.i("HaiYouOwnAnalysisSDK: 统计结果： " + body.isSuccess() + "   " + body.getSuccessBody() + "   " + body.getFailureBody());
                if (body.isSuccess()) {
                    String data = body.getSuccessBody();
                    if (reportCallBack != null) {
                        reportCallBack.reportResult(true, data);
                    }
                } else if (reportCallBack != null) {
                    reportCallBack.reportResult(false, body.getFailureBody());
                }
            }
        });
    }
}
