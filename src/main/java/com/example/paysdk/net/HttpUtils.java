/*
 * Thin pass-through to SimpleNetUtils for GET, POST and cancel. The tag given to get or post lets
 * a later cancel with the same tag drop those requests.
 */
package com.example.paysdk.net;

import com.torvidor.common.net.NetCallback;
import com.torvidor.common.net.SimpleNetUtils;

import java.util.Map;

public class HttpUtils {
    public static <S, F> void get(String url, Map<String, String> dataMap, Object tag, NetCallback cb) {
        SimpleNetUtils.get(url, dataMap, tag, cb);
    }

    public static void post(String url, Map<String, String> dataMap, Object tag, NetCallback cb) {
        SimpleNetUtils.post(url, dataMap, tag, cb);
    }

    public static void cancel(Object tag) {
        SimpleNetUtils.cancel(tag);
    }
}
