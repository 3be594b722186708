package com.obrevo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.eldanex.storage.StorageUtils;
import com.obrevo.entities.ServerLineEntity;
import com.obrevo.mobile.DecodeUtils;
import com.obrevo.mobile.entity.DecoderTypeEnum;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.service.GameSdkManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Helpers of the SDK layer: parsing of the decrypted parameter texts, device and app facts, error
 * report texts, line id/type lookup and posting to the main thread.
 */
public class WLCGConfigUtils {
    private static final String TAG = TAGUtils.buildLogTAG("WLCGConfigUtils");
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * A JSON object text as a map of its top-level values; nested objects and arrays (for example
     * a "gsIp" line list) stay as their JSON text. Null when the text is not a JSON object.
     */
    public static Map<String, String> getDataToMap(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.opt(key);
                map.put(key, value == null || value == JSONObject.NULL ? null : value.toString());
            }
            return map;
        } catch (Exception e) {
            Log.e(TAG, "getDataToMap: not a JSON object");
            return null;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        return WLCGNetWorkUtils.isNetworkConnected(context);
    }

    /**
     * Facts of this device for the host's scheduler: b brand, m model, av Android version, hw
     * hardware, os. The map may be added to.
     */
    public static Map<String, String> getDeviceInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("b", Build.BRAND);
        map.put("m", Build.MODEL);
        map.put("av", Build.VERSION.RELEASE);
        map.put("hw", Build.HARDWARE);
        map.put("os", "ANDROID");
        return map;
    }

    /**
     * True when the device has a hardware H.265 (HEVC) decoder.
     */
    public static boolean isCanUseH265Codec() {
        return DecodeUtils.findDecoderMediaCodecInfo("video/hevc", DecoderTypeEnum.HARDWARE) != null;
    }

    public static JSONObject genErrorReportMsg(int code, String msg, String detail) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("msg", msg);
            if (!TextUtils.isEmpty(detail)) {
                jsonObject.put("detail", detail);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static JSONObject genErrorReportMsg(int code, String msg, Throwable throwable) {
        return genErrorReportMsg(code, msg, throwable == null ? "" : StorageUtils.getStackFromException(throwable));
    }

    public static String getStackFromException(Throwable throwable) {
        return StorageUtils.getStackFromException(throwable);
    }

    public static boolean isJsonArray(String data) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        try {
            new JSONArray(data);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The line type of a line id, as the measured node lines (GameSdkManager.serverLines) pair
     * them; null when no line has that id.
     */
    public static String getTypeForLineId(String lineId) {
        List<ServerLineEntity> lines = GameSdkManager.getInstance().serverLines;
        if (lines != null && lineId != null) {
            for (ServerLineEntity line : lines) {
                if (lineId.equals(line.getLineId())) {
                    return line.getType();
                }
            }
        }
        return null;
    }

    /**
     * The line id of a line type, as the measured node lines (GameSdkManager.serverLines) pair
     * them; null when no line has that type.
     */
    public static String getLineIdForType(String type) {
        List<ServerLineEntity> lines = GameSdkManager.getInstance().serverLines;
        if (lines != null && type != null) {
            for (ServerLineEntity line : lines) {
                if (type.equals(line.getType())) {
                    return line.getLineId();
                }
            }
        }
        return null;
    }

    /**
     * A new id for each request.
     */
    public static String getrRequestId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    public static void postDelay(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null) {
            return "";
        }
        return String.valueOf(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode);
    }

    public static String getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    /**
     * The name of the SIM's network operator, "" when unknown.
     */
    public static String getOperator(Context context) {
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = manager == null ? null : manager.getSimOperatorName();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Debug SDK builds may report to other collect servers; this is a release build.
     */
    public static boolean isDebugSdk() {
        return false;
    }

    /**
     * Seconds as "HH:mm:ss".
     */
    public static String formatTimeSeconds(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /**
     * The value rounded half-up to the given number of decimal places, as text.
     */
    public static String keepDecimalPlaces(double value, int places) {
        return new BigDecimal(String.valueOf(value)).setScale(places, RoundingMode.HALF_UP).toPlainString();
    }

    private static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
