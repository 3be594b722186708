package com.obrevo.protocol;

/**
 * The name under which the touch report filter is looked up; its members are those of
 * MotionEventReportFilter.
 */
public interface TouchReportFilter extends MotionEventReportFilter {
}
