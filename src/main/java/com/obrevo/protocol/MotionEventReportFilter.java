/*
 * Declares a filter that decides per MotionEvent whether it may be reported, plus a reset of its
 * state.
 */
package com.obrevo.protocol;

import android.view.MotionEvent;

public interface MotionEventReportFilter {
    boolean canReport(MotionEvent motionEvent);
    void resetData();
}
