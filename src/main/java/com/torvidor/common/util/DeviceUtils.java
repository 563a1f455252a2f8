/*
 * Reads device identifiers, memory size, screen size and the Wi-Fi MAC for reporting. Most readers
 * catch their own failures and fall back to "" or 0 instead of throwing. getUniqueIdWithoutMd5
 * relies on getAndroidID first and then on a random id kept in shared preferences. getImei falls
 * back to getDeviceId below API 26.
 */
package com.torvidor.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.UUID;

/**
 * Device facts for the reports. Values the device refuses (no permission) come back as "".
 */
public class DeviceUtils {

    /**
     * Preferences key for the fallback id, so the same id comes back on later calls and after
     * restarts.
     */
    private static final String UUID_KEY = "device_uuid";
    /**
     * The ANDROID_ID many old devices share, useless as an id.
     */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    /**
     * ANDROID_ID, or when the device gives none a random id saved on first use.
     */
    public static String getUniqueIdWithoutMd5(Context context) {
        String androidId = getAndroidID(context);
        if (!TextUtils.isEmpty(androidId) && !BROKEN_ANDROID_ID.equals(androidId)) {
            return androidId;
        }
        SharedPreferences sp = SharePrefUtils.getSharedPref(context, SharePrefUtils.DEF_PREF_NAME);
        String id = sp.getString(UUID_KEY, null);
        // The fallback is created only when absent: a random UUID with its four hyphens removed,
        // leaving 32 hex characters.
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            // commit() writes synchronously, so the id is stored before it is returned and a later
            // call reads the same value.
            sp.edit().putString(UUID_KEY, id).commit();
        }
        return id;
    }

    /**
     * Total RAM in whole GB rounded up (MemTotal of /proc/meminfo), 0 when unreadable.
     */
    public static long getTotalMemorySize() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // Strips every non-digit, so "MemTotal: 3915776 kB" gives 3915776; a line with
                    // no digits makes parseLong throw, and the method then returns 0.
                    long kb = Long.parseLong(line.replaceAll("\\D+", ""));
                    // Ceiling division by 1048576 kB per GB: (3915776 + 1048575) / 1048576 = 4.
                    return (kb + 1024 * 1024 - 1) / (1024 * 1024);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    /**
     * The full display size in pixels.
     */
    public static Point getScreenSize(Context context) {
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window service the point stays (0, 0); getRealSize includes the areas taken by
        // system bars.
        if (wm != null) {
            wm.getDefaultDisplay().getRealSize(point);
        }
        return point;
    }

    /**
     * The wlan0 hardware address as aa:bb:cc:dd:ee:ff, "" when hidden.
     */
    public static String getMac(Context context) {
        try {
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac == null || mac.length == 0) return "";
            StringBuilder builder = new StringBuilder();
            for (byte b : mac) {
                // %02x prints each byte as unsigned two-digit hex; substring then cuts the colon
                // left after the last byte, so six bytes give 17 characters.
                builder.append(String.format("%02x:", b));
            }
            return builder.substring(0, builder.length() - 1);
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service, a null id, or an exception such as a refused permission
            // all give "".
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        // getImei exists only from API 26, so older systems use the generic device id instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return getDeviceId(context);
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
