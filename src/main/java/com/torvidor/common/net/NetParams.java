/*
 * Keeps the base fields sent with every request and small values stored in a private
 * SharedPreferences file named by UserIdString. init fills one shared base map from config, the
 * stored user id and device data. param() then gives each request its own copy with a fresh
 * timestamp and sandbox flag, so callers can add or sign fields without touching the base. init
 * must run after WalletConfig.APPID is set and before param() is used, or the copies lack appid.
 */
package com.torvidor.common.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torvidor.common.app.WalletConfig;
import com.torvidor.common.util.AppUtils;
import com.torvidor.common.util.DeviceUtils;
import com.torvidor.common.util.LogUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NetParams {
    /**
     * Serves both as the preferences file name and as the prefix of user id keys, e.g. gameid "7"
     * gives key "haiyouid7".
     */
    final static String UserIdString = "haiyouid";
    final static String UserReferrerString = "Refer";
    private final static NetParams NET_PARAMS = new NetParams();

    /**
     * commit writes synchronously, so the read-back in the log already sees the new value; the
     * cached user_id in the base map changes only when init runs again.
     */
    public static void saveUserId(Context context, String gameid, String userID) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(UserIdString, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(UserIdString + gameid, userID);
        edit.commit();
        LogUtils.e("保存用户ID：" + userID + "  " + getUserId(context, gameid));
    }

    public static void saveReferrer(Context context, String referrer) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(UserIdString, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(UserReferrerString + AppUtils.getPackageName(context), referrer);
        edit.commit();
    }

    public static String getReferrer(Context context) {
        String name = null;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(UserIdString, Context.MODE_PRIVATE);
            name = sharedPreferences.getString(UserReferrerString + AppUtils.getPackageName(context), null);
        } catch (Exception e) {
        }
        return name;
    }

    public static String getUserId(Context context, String gameid) {
        String name = null;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(UserIdString, Context.MODE_PRIVATE);
            // A missing id yields "", but a failure inside the try yields null, so test the result
            // with TextUtils.isEmpty.
            name = sharedPreferences.getString(UserIdString + gameid, "");
        } catch (Exception e) {
        }
        return name;
    }

    private final Map<String, String> param = new HashMap<>();

    public static Map<String, String> param() {
        if (TextUtils.isEmpty(WalletConfig.APPID)) {
            LogUtils.e(" please call WalletHelp.init()");
        }

        Map<String, String> param = new HashMap<>(NET_PARAMS.param);
        String appId = param.get("appid");
        if (TextUtils.isEmpty(appId)) {
            LogUtils.errorLog("HaiYouSDK ERROR： APPID 为空 ");
        }

        // Seconds since the epoch as text, e.g. 12345678 ms gives "12345".
        param.put("time", System.currentTimeMillis() / 1000 + "");
        param.put("sandbox", WalletConfig.SANDBOX + "");
        return param;
    }

    public static void init(Context context) {
        String userId = NetParams.getUserId(context, WalletConfig.APPID);

        // An empty id leaves any user_id put by an earlier init call in place.
        if (!TextUtils.isEmpty(userId)) {
            NET_PARAMS.param.put("user_id", userId);
        }
        NET_PARAMS.param.put("appid", WalletConfig.APPID);
        NET_PARAMS.param.put("deviceId", DeviceUtils.getUniqueIdWithoutMd5(context));
        NET_PARAMS.param.put("lang", Locale.getDefault().getLanguage());
        NET_PARAMS.param.put("vid", String.valueOf(20500));
        NET_PARAMS.param.put("system", "android");
    }
}
