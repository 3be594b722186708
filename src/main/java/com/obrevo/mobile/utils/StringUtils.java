package com.obrevo.mobile.utils;

/**
 * Empty checks for strings. A string of only whitespace counts as not empty.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }
}
