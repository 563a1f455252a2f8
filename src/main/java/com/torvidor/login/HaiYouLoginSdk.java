/*
 * Login SDK entry point that keeps one static map of shared request parameters and hands out
 * time-stamped copies of it through param(). initLogin, reached directly or through init, stores
 * app, device, language and sandbox values, then calls active. active builds a pipe-separated
 * device description, Base64-encodes it and posts it along with a copy of the shared parameters.
 * Two instances exist: LOGIN_SDK owns the parameter map, while instance() returns a separate
 * lazily created object whose init still writes into LOGIN_SDK.
 */
package com.torvidor.login;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.util.Base64;

import com.torvidor.common.app.HaiyouLoginBaseConfig;
import com.torvidor.common.app.WalletHelp;
import com.torvidor.common.net.SimpleNetUtils;
import com.torvidor.common.os.WeakHandler;
import com.torvidor.common.util.AppUtils;
import com.torvidor.common.util.DeviceUtils;
import com.torvidor.common.util.LogUtils;
import com.torvidor.login.ui.AuxilisaryUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class HaiYouLoginSdk extends HaiyouLoginBaseConfig {

    /**
     * Created with the main thread's looper.
     */
    private static final WeakHandler HANDLER = new WeakHandler(Looper.getMainLooper());
    /**
     * Owns the shared parameter map and is created at class load. It is a different object from
     * the one instance() returns.
     */
    private static final HaiYouLoginSdk LOGIN_SDK = new HaiYouLoginSdk();

    public static WeakHandler handler() {
        return HANDLER;
    }

    public static void initLogin(Context context) {
        LogUtils.e(" 登录初始化");
        // These entries stay in LOGIN_SDK and are copied into every param() map, so initLogin must
        // run before any request that needs them; a second call overwrites them.
        LOGIN_SDK.param.put("appid", APPID);
        LOGIN_SDK.param.put("deviceId", DeviceUtils.getUniqueIdWithoutMd5(context));
        LOGIN_SDK.param.put("lang", Locale.getDefault().getLanguage());
        LOGIN_SDK.param.put("vid", String.valueOf(240));
        LOGIN_SDK.param.put("sandbox", "" + SANDBOX);
        LOGIN_SDK.param.put("system", "android");

        // Runs after the puts so the device report's parameter copy carries the values just
        // stored.
        active();

        AuxilisaryUtil.getCountry(context);
    }

    private static void active() {
        Map<String, String> param = param();

        // Thirteen slots, matching the thirteen values passed to String.format below, in the same
        // order.
        String format = "%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s";
        String display = Build.DISPLAY;
        String model = Build.MODEL;
        String brand = Build.BRAND;
        String version = String.valueOf(Build.VERSION.SDK_INT);
        String abi = Build.CPU_ABI;
        String memory = DeviceUtils.getTotalMemorySize() + "G";
        long sdCardAvailSize = getSDCardAvailSize();
        // Converts bytes to megabytes by two truncating divisions by 1024; for example, 5368709120
        // bytes gives 5120M, and unmounted storage gives 0M.
        String sdcard = (sdCardAvailSize / 1024 / 1024) + "M";
        Point size = DeviceUtils.getScreenSize(WalletHelp.applicationContext);
        String width = String.valueOf(size.x);
        String height = String.valueOf(size.y);
        ConnectivityManager manager = (ConnectivityManager) WalletHelp.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Stays empty when there is no connectivity service or no available active network.
        // Otherwise it becomes wifi if the Wi-Fi network is connected or connecting, and mobile in
        // every other case.
        String connType = "";
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                boolean wifi = false;
                NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (info != null) {
                    NetworkInfo.State state = info.getState();
                    if (state != null) {
                        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                            wifi = true;
                            connType = "wifi";
                        }
                    }
                }
                if (!wifi) {
                    connType = "mobile";
                }
            }
        }
        String mac = DeviceUtils.getMac(WalletHelp.applicationContext);
        String ip = AppUtils.getIPAddress(WalletHelp.applicationContext);
        String deviceId = DeviceUtils.getDeviceId(WalletHelp.applicationContext);

        // Locale.ENGLISH keeps the formatting independent of the device's locale.
        String device = String.format(Locale.ENGLISH, format, display, model, brand, version, abi, memory, sdcard, width, height, connType, mac, ip, deviceId);
        // Base64.DEFAULT inserts line breaks into long output.
        device = Base64.encodeToString(device.getBytes(), Base64.DEFAULT);

        param.put("device", device);

        // The shared parameters are posted from the copy taken at the top of this method, whose
        // time entry was set then.
        SimpleNetUtils.post("https://api.payservice.example/pay/device.Index/index", param, new Object(), null);
    }

    private static long getSDCardAvailSize() {
        long SDCardAvailSize = 0;
        String sdcard = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdcard)) {
            File file = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(file.getPath());
            long blockSize = statFs.getBlockSize();
            long availCount = statFs.getAvailableBlocks();
            // blockSize is held as a long, so the product is computed in long arithmetic and large
            // volumes do not overflow int.
            SDCardAvailSize = blockSize * availCount;
        }
        return SDCardAvailSize;
    }

    public static String googleServerClientId;



    public static Map<String, String> param() {
        // Callers get a copy, so they can add entries without changing the shared map. The time
        // entry is in whole seconds; for example, 12345 ms becomes 12.
        Map<String, String> param = new HashMap<>(LOGIN_SDK.param);
        param.put("time", "" + System.currentTimeMillis() / 1000);
        return param;
    }




    private final Map<String, String> param = new HashMap<>();

    public static Context applicationContext() {
        return WalletHelp.applicationContext;
    }

    public static void setGoogleServerClientId(String googleServerClientId) {
        HaiYouLoginSdk.googleServerClientId = googleServerClientId;
    }

    /**
     * The holder's instance is created on the first call to instance(), and it is a different
     * object from LOGIN_SDK.
     */
    private static class Holder {
        static final HaiYouLoginSdk haiYouLoginSdk = new HaiYouLoginSdk();
    }

    private HaiYouLoginSdk() {
    }

    @Override
    public void init(Context context) {
        // Delegates to the static setup, so the values land in LOGIN_SDK's map whichever instance
        // is initialised.
        initLogin(context);
    }

    @Override
    public void initFlowListener() {
        super.initFlowListener();
    }

    @Override
    public void onDestory(Context context) {
        super.onDestory(context);
    }

    public static HaiYouLoginSdk instance() {
        return Holder.haiYouLoginSdk;
    }


}
