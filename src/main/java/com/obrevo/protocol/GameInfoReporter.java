/*
 * Declares a sink that takes a numeric code with a message string.
 */
package com.obrevo.protocol;

public interface GameInfoReporter {
    void report(int code, String msg);
}
