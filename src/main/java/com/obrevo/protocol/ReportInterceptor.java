/*
 * Declares a hook that gets a code and message and returns a boolean decision.
 */
package com.obrevo.protocol;

public interface ReportInterceptor {
    boolean intercept(int code, String msg);
}
