/*
 * Static helpers that read and write int and string values in shared preferences. Every Throwable
 * is caught and its stack trace logged through LogUtil. Writes use commit and so finish before
 * returning. Reads fall back to a default for a null context or an empty key.
 */
package com.alibaba.cloudgame.base.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * All values live in one private preferences file, "zennorio_demo", with mode 0.
 */
public class StorageTools {
    private static final String ZENNORIO_DEMO = "zennorio_demo";

    /**
     * Unlike the readers, this does not reject an empty key, so a value saved under "" cannot be
     * read back through these getters.
     */
    public static void savePreferenceInt(Context context, String key, int val) {
        if (null != context) {
            try {
                context.getSharedPreferences(ZENNORIO_DEMO, 0).edit().putInt(key, val).commit();
            } catch (Throwable e) {
                LogUtil.e("StorageTools", Log.getStackTraceString(e));
            }
        }
    }

    public static int getPreferenceInt(Context context, String key, int def) {
        try {
            if (null != context && !TextUtils.isEmpty(key)) {
                return context.getSharedPreferences(ZENNORIO_DEMO, 0).getInt(key, def);
            }
        } catch (Throwable e) {
            LogUtil.e("StorageTools", Log.getStackTraceString(e));
        }

        return def;
    }

    public static void savePreference(Context context, String key, String val) {
        if (null != context) {
            try {
                context.getSharedPreferences(ZENNORIO_DEMO, 0).edit().putString(key, val).commit();
            } catch (Throwable e) {
                LogUtil.e("StorageTools", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * A missing key, null context, empty key or failure all yield "", so callers cannot tell these
     * cases from a stored empty string.
     */
    public static String getPreference(Context context, String key) {
        try {
            if (null != context && !TextUtils.isEmpty(key)) {
                return context.getSharedPreferences(ZENNORIO_DEMO, 0).getString(key, "");
            }
        } catch (Throwable e) {
            LogUtil.e("StorageTools", Log.getStackTraceString(e));
        }

        return "";
    }

    /**
     * Same as the three-argument form with default 0.
     */
    public static int getPreferenceInt(Context context, String key) {
        return getPreferenceInt(context, key, 0);
    }
}
