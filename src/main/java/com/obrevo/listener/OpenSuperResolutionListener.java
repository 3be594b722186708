package com.obrevo.listener;

/**
 * The result of turning on super resolution arrives through succes, which can still report failure
 * via isAuth, or through error with a code.
 */
public interface OpenSuperResolutionListener {
    /**
     * @param isAuth 是否开启超分成功
     * @param tipMsg 如果开启超分失败 提示错误
     */

    void succes(boolean isAuth, String tipMsg);

    /**
     * @param code 错误码
     * @param msg  如果开启超分失败 可以提示不同错误码
     */

    void error(int code, String msg);
}
