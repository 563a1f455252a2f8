/*
 * Holds process-wide payment settings in static fields and exposes one lazily created instance.
 * Its init stores the Context after running the base config's init.
 */
package com.example.paysdk.ui;

import android.content.Context;

import com.torvidor.common.app.HaiyouPayBaseConfig;

public class HaiYouPaySDK extends HaiyouPayBaseConfig {
    //默认全部开启
    public static int PayMode = 3;
    public static final int ONLYGOOGLE = 1;
    public static final int ONLYHAIYOUPAY = 2;
    public static final int ALL = 3;
    public static String googlePublicKey;
    public Context context;

    @Override
    public void init(Context context) {
        super.init(context);
        this.context = context;
    }

    public static void setPayMode(int HaiYouPayMode) {
        PayMode = HaiYouPayMode;
    }

    @Deprecated
    public static void setOnlyGoogle(boolean enterOmitPay) {
    }

    public static void setGooglePublicKey(String base64EncodedPublicKey) {
        googlePublicKey = base64EncodedPublicKey;
    }

    private HaiYouPaySDK() {
    }

    public static HaiYouPaySDK instance() {
        return Holder.haiYouPaySDK;
    }

    private static class Holder {
        /**
         * Created on first use of instance(), when the holder class loads.
         */
        static final HaiYouPaySDK haiYouPaySDK = new HaiYouPaySDK();
    }
}
