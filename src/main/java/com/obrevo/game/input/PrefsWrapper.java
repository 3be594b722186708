/*
 * Wraps one SharedPreferences file and a single Editor made from it when the wrapper is built.
 * Put, remove and clear queue changes on that editor and return the wrapper so calls can be
 * chained; the getters read the stored values, so queued changes are not seen until commit writes
 * them.
 */
package com.obrevo.game.input;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsWrapper {
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;


    public PrefsWrapper(Context context,String prefsName) {
        // MODE_PRIVATE keeps the named file readable only by this app.
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    private PrefsWrapper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }

    public final PrefsWrapper putString(String key, String value) {
        editor.putString(key, value);
        return this;
    }

    public final PrefsWrapper putInt(String key, int value) {
        editor.putInt(key, value);
        return this;
    }

    private PrefsWrapper putFloat(String key, float value) {
        editor.putFloat(key, value);
        return this;
    }

    private PrefsWrapper putLong(String key, long value) {
        editor.putLong(key, value);
        return this;
    }

    private PrefsWrapper putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        return this;
    }

    public final int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    /**
     * Returns false when the key is absent.
     */
    private boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    private float getFloat(String key, float def) {
        return prefs.getFloat(key, def);
    }

    private long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public final String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    /**
     * Writes every queued change on the shared editor synchronously; the boolean result of commit
     * is dropped.
     */
    public final void commit() {
        editor.commit();
    }

    private PrefsWrapper remove(String key) {
        editor.remove(key);
        return this;
    }

    private PrefsWrapper clear() {
        editor.clear();
        return this;
    }
}
