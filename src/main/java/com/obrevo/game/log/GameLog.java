package com.obrevo.game.log;

import android.util.Log;

import com.obrevo.mobile.view.MyLog;

/**
 * Debug log of the SDK. Callers build their messages themselves and only mark the point with one
 * of the no-argument calls; d(tag, msg) writes a line while debugging is open (MyLog.ISDEBUG).
 */
public final class GameLog {

    private static final GameLog INSTANCE = new GameLog();

    private GameLog() {
    }

    public static GameLog getInstance() {
        return INSTANCE;
    }

    public static boolean isDebug() {
        return MyLog.ISDEBUG;
    }

    public static void d(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void debug() {
    }

    public static void logDebug() {
    }

    public static void logPassSdkMsg() {
    }

    public static void onDebugMessage() {
    }

    public static void trace() {
    }

    public static void log() {
    }

    public static void logStartGame() {
    }

    public static void logBizData() {
    }
}
