package com.obrevo.game.log;

import android.util.Log;

import com.obrevo.mobile.view.MyLog;

/**
 * Debug log of the download and network-event helpers; writes only while debugging is open
 * (MyLog.ISDEBUG). debugTrace() marks a point whose message the caller built itself.
 */
public final class GameDebugLog {

    private GameDebugLog() {
    }

    public static void debugTrace() {
    }

    public static void v(String tag, String msg) {
        if (MyLog.ISDEBUG) {
            Log.v(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (MyLog.ISDEBUG) {
            Log.e(tag, msg);
        }
    }
}
