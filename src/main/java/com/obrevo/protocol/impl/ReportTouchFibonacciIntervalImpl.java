/*
 * Filters touch reports by counting the touch downs of each session, and passes the session's
 * first game screen and its game data on to the registered GameEventListener. canReport steps
 * through Fibonacci terms. resetData returns the counters to their starting values, so a new
 * session reports its first touch again.
 */
package com.obrevo.protocol.impl;

import android.util.Log;
import android.view.MotionEvent;

import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.protocol.GameEventListener;
import com.obrevo.protocol.GameSessionResettable;
import com.obrevo.protocol.TouchReportFilter;
import com.obrevo.service.ServiceManager;

//MotionEvent按斐波那契间隔上报：第1、2、3、5、8、13...次按下时上报，resetData后重新计数
public class ReportTouchFibonacciIntervalImpl implements TouchReportFilter, GameSessionResettable {
    private final static String TAG = TAGUtils.buildLogTAG("ReportTouchFibonacciInterval");

    private int touchDownCount = 0;//本局按下次数
    /**
     * The term before nextReportCount; their sum gives the following report point.
     */
    private int lastReportCount = 1;
    private int nextReportCount = 1;//下次上报时的按下次数

    @Override
    public boolean canReport(MotionEvent motionEvent) {
        if (motionEvent == null) {
            Log.e(TAG, "motionEvent is null!!! ");
            return false;
        }
        // Only touch downs are counted and reported.
        if (motionEvent.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        touchDownCount++;
        if (touchDownCount < nextReportCount) {
            return false;
        }
        // Advances to the next term: starting from 1 and 1, the report points go 2, 3, 5, 8, so
        // touch down 4 returns false and touch down 5 returns true.
        int next = lastReportCount + nextReportCount;
        lastReportCount = nextReportCount;
        nextReportCount = next;
        return true;
    }

    @Override
    public void onStartGameScreen() {
        // The session statistics (report 6125 every 20 s) start with the first game screen.
        GameEventListener gameEventListener = ServiceManager.getService(GameEventListener.class);
        if (gameEventListener != null) {
            gameEventListener.onStartGameScreen();
        }
    }

    @Override
    public void onGameData(byte[] data) {
        // Looked up on each packet; nothing happens when no listener is registered.
        GameEventListener gameEventListener = ServiceManager.getService(GameEventListener.class);
        if (gameEventListener != null) {
            gameEventListener.onGameData(data);
        }
    }

    @Override
    public void resetData() {
        touchDownCount = 0;
        lastReportCount = 1;
        nextReportCount = 1;
    }
}
