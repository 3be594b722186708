/*
 * Acts as a one-shot gate for touch reporting: a boolean latch, set by canReport and cleared by
 * resetData, decides whether an event may pass.
 */
package com.obrevo.protocol.impl;

import android.util.Log;
import android.view.MotionEvent;

import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.protocol.MotionEventReportFilter;

//MotionEvent只上报一次，resetData后可再次上报
public class ReportTouchOnceImpl implements MotionEventReportFilter {
    private final static String TAG = TAGUtils.buildLogTAG("ReportTouchOnce");

    /**
     * Starts false, so the first non-null event after construction is allowed through.
     */
    private boolean isReported=false;

    @Override
    public boolean canReport(MotionEvent motionEvent) {
        // A null event is rejected without setting the latch, so the next real event can still be
        // reported.
        if (motionEvent == null) {
            Log.e(TAG, "motionEvent is null!!! ");
            return false;
        }
        if (isReported) {
            return false;
        } else {
            isReported = true;
            return true;
        }
    }

    @Override
    public void resetData() {
        isReported=false;
    }
}
