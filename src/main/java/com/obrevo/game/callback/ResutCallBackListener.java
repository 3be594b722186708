package com.obrevo.game.callback;

/**
 * Result of an SDK request for the host: succes with the result text, or error with a code.
 */
public interface ResutCallBackListener {

    void succes(String result);

    void error(int code, String message);
}
