package com.eldanex.storage;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * JSON helpers over gson. Parsing answers null when the text is empty or not the expected JSON.
 */
public class GsonUtils {
    private static final String TAG = "GsonUtils";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static String toJSONString(Object object) {
        // org.json values already are JSON; gson would write their inner fields instead.
        if (object instanceof JSONObject || object instanceof JSONArray) {
            return object.toString();
        }
        return GSON.toJson(object);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            Log.e(TAG, "parseObject " + clazz.getName() + " failed: " + e);
            return null;
        }
    }

    public static <T> List<T> parseArray(String json, Class<T> clazz) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        } catch (Exception e) {
            Log.e(TAG, "parseArray " + clazz.getName() + " failed: " + e);
            return null;
        }
    }
}
