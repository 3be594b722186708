/*
 * Builds log tags by putting a class name in brackets after one shared prefix, so every caller's
 * log lines carry the same prefix.
 */
package com.obrevo.mobile.utils;

public class TAGUtils {
    private static final String TAG = "WL_Library";
    public static final String TAG_DEPRECATED = buildLogTAG("Deprecated");
    /**
     * For example, "ObreVoSR" gives "WL_Library[ObreVoSR]".
     */
    public static final String buildLogTAG(String name) {
        return TAG + "[" + name + "]";
    }
}
