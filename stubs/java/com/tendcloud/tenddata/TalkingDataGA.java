// A plain stand-in for TalkingData's TalkingDataGA, used because TalkingData's SDK can't be had here.
package com.tendcloud.tenddata;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TalkingDataGA {

    /** Every call to TalkingDataGA, TDGAAccount and TDGAVirtualCurrency, e.g. "setAccount bob". */
    public static final List<String> calls = new ArrayList<>();

    static void record(String call) {
        calls.add(call);
        Log.d("TalkingDataGA", call);
    }

    public static void init(Context context, String appId, String channelId) {
        record("init " + appId + " " + channelId);
    }

    /**
     * The device's ANDROID_ID.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
