/*
 * Holds the outcome of an initialization, a success flag and a message, where getMsg turns a null
 * message into an empty string.
 */
package com.obrevo.mobile.entity;

public class ObrevoSRInitResult {
    private boolean initSuccess;

    private String msg;

    public boolean isInitSuccess() {
        return initSuccess;
    }

    public void setInitSuccess(boolean initSuccess) {
        this.initSuccess = initSuccess;
    }

    public String getMsg() {
        return msg ==null ?"":msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
