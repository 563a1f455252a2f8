package com.torvidor.common.net;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * The request signature.
 */
public class MapSortSignUtile {

    /**
     * Every entry but "sign", sorted by key and joined as k=v with '&' (a null value reads "null"),
     * then "&key=" + key; returns the lowercase hex MD5 of that text's UTF-8 bytes.
     */
    public static String GetSign(Map<String, String> params, String key) {
        Map<String, String> sorted = new TreeMap<>(params);
        sorted.remove("sign");
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(String.valueOf(entry.getValue()));
        }
        builder.append("&key=").append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
