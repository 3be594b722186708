package com.obrevo.entities;

/**
 * A report message made of a code and a text, sent as JSON.
 */
public class BaseDot {
    private int code;
    private String msg;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
