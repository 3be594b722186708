package com.obrevo.protocol;

/**
 * @Description 上报
 */
public interface GameReporter {
    /**
     * 上报
     */
    void report(int code, String message);
}
