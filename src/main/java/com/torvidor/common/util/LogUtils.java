package com.torvidor.common.util;

import android.util.Log;

/**
 * SDK logging under one tag. e, i and d print only while debug is on; errorLog always prints.
 */
public class LogUtils {

    private static final String TAG = "HaiYouSDK";
    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void e(String msg) {
        if (debug) Log.e(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (debug) Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        if (debug) Log.d(TAG, String.valueOf(msg));
    }

    public static void errorLog(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
