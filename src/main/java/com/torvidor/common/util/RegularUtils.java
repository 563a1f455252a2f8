package com.torvidor.common.util;

import java.util.regex.Pattern;

/**
 * Account format checks.
 */
public class RegularUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    private static final Pattern NUM = Pattern.compile("^[0-9]+$");

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /**
     * True for a non-empty string of digits only.
     */
    public static boolean isNum(String text) {
        return text != null && NUM.matcher(text).matches();
    }
}
