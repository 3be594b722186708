/*
 * Singleton built with the holder idiom. SingletonHolder's static instance is created when that
 * class is first loaded, which happens on the first getInstance call. Both logging helpers forward
 * to MyLog.d under the class name "debugInfo", so their output appears only while MyLog.ISDEBUG is
 * true.
 */
package com.obrevo.playgame;

import com.obrevo.mobile.view.MyLog;

import java.text.SimpleDateFormat;

public final class GameDebugLogger {
    private String logFileName = "GamePluginDebugLog.txt";
    private SimpleDateFormat hourDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH");
    private SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");

    private GameDebugLogger() {
    }

    private static GameDebugLogger getInstance() {
        return GameDebugLogger.SingletonHolder.instance;
    }

    private static void logDebug(String message) {
        MyLog.d("debugInfo",message);
    }

    private static void logDebugMessage(String message) {
        MyLog.d("debugInfo",message);
    }

    static final class SingletonHolder {
        private static GameDebugLogger instance = new GameDebugLogger();

        private SingletonHolder() {
        }
    }
}
