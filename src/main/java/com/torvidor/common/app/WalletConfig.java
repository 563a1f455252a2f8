/*
 * Base type for the SDK modules registered through WalletHelp. Its static fields hold the global
 * settings and feature flags, which are written by WalletHelp.init, addSDK and the pay-switch
 * response.
 */
package com.torvidor.common.app;

import android.content.Context;

public class WalletConfig {
    /**
     * Manifest meta-data key that WalletHelp.findAppId reads when init receives an empty app id.
     */
    protected static final String WALLET_APP_ID = "wallet_app_id";
    public static String NETKEY = "";
    public static int SANDBOX=0 ;

    public static String APPID = "";

    public static boolean DEBUG = false;
    public static boolean thirdPay = false;
    public static boolean HAVE_LOGIN= false;
    public static boolean HAVE_PAY= false;
    public static boolean HAVE_TOPUP= false;
    public static boolean HAVE_ANALYSIS= false;
    public static boolean HAVE_OWNANALYSIS= false;

    /**
     * No-op hooks for subclasses. WalletHelp calls init on each registered config during
     * WalletHelp.init, and calls initFlowListener during showFloat.
     */
    public void init(Context context) {



    }

    public void initFlowListener(){


    }
    public void onDestory(Context applicationContext) {
    }

    public static WalletConfig instance() {
        return WalletConfig.Holder.walletConfig;
    }

    private static class Holder {
        static final WalletConfig walletConfig = new WalletConfig();
    }
}
