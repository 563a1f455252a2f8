/*
 * Static wrappers over TalkingData game analytics. init looks up the SDK class and sets
 * nohasClass, and loginInUser, setUserLevel and Goods check that flag before touching the SDK.
 * init also caches the device ID, which loginInUser uses when the user name is empty. Each method
 * catches and prints its own exceptions, so SDK exceptions do not reach callers.
 */
package com.example.haiyou_analysis;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;
import com.torvidor.common.util.LogUtils;

public class TalkingDataAnalysisUtils {

    static boolean nohasClass = true;
    /**
     * Filled by init. loginInUser uses it as the account ID when no user name is given.
     */
    static String deviceID = "";

    Application application;

    public static void init(Application application,String TalkingDataKEY) {
        try {
            try {
                Class.forName("com.tendcloud.tenddata.TalkingDataGA");
                nohasClass = false;
            } catch (ClassNotFoundException e) {
                nohasClass = true;
                LogUtils.errorLog("请导入TalkingData依赖包");
                return;
            }
            // Initialises with the given key and a fixed channel string, then reads the device ID
            // so later logins can fall back to it.
            TalkingDataGA.init(application, TalkingDataKEY, "play.google.com");
            deviceID = TalkingDataGA.getDeviceId(application);
            LogUtils.i("TalkingData 初始化成功");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void loginInUser(String user) {
        try {
            if (nohasClass) {
                LogUtils.errorLog("请导入TalkingData依赖包");
            }else {
                TDGAAccount talkingdataAccount = null;
                if (TextUtils.isEmpty(user)){
                    talkingdataAccount = TDGAAccount.setAccount(deviceID);
                }else {
                    talkingdataAccount = TDGAAccount.setAccount(user);
                }
                if (talkingdataAccount != null) {
                    // Each account is marked ANONYMOUS, whether it came from a user name or from
                    // the device ID.
                    talkingdataAccount.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
                }
                LogUtils.i("TalkingData 用户更新成功" + user);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void setUserLevel(Context context,int Level){
        try {
            if (nohasClass) {

                LogUtils.errorLog("请导入TalkingData依赖包");
            }else {
                if (context != null){
                    // Sets the level on the account the SDK returns for this context. A null
                    // context or a missing account changes nothing, and the log line runs only for
                    // a non-null context.
                    TDGAAccount account = TDGAAccount.getTDGAccount(context);
                    if (account != null) {
                        account.setLevel(Level);
                    }
                    LogUtils.i("TalkingData 用户更新成功 等级" + Level);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void Goods(String orderID, String goodsName, double currencyAmount, String currencyType, String payName) {
        try {
            if (nohasClass) {
                LogUtils.errorLog("请导入TalkingData依赖包");
            }else {
                // Records a charge request with virtual currency 0, then marks the same order
                // successful 500 ms later through a Handler message.
                TDGAVirtualCurrency.onChargeRequest(orderID, goodsName, currencyAmount, currencyType, 0, payName);
                // The no-argument Handler binds to the calling thread's Looper, so Goods must run
                // on a thread with a Looper, such as the main thread. Otherwise the constructor
                // throws, the catch prints it, and onChargeSuccess is never sent.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        TDGAVirtualCurrency.onChargeSuccess(orderID);
                    }
                }.sendEmptyMessageDelayed(1, 500);
                LogUtils.i("TalkingData 用户支付上报成功 " + goodsName);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



}
