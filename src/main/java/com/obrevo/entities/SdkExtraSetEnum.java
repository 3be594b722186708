/*
 * A single constant that carries only a description string; the field is private and can be read
 * only through toString.
 */
package com.obrevo.entities;

public enum SdkExtraSetEnum {

    getExtraAppDataPeridTime("GameActivity中获取一些app额外参数的定时runnable的时间"),

    ;

    private String msg;

    SdkExtraSetEnum(String msg) {
        this.msg = msg;
    }

    @Override
    public final String toString() {
        return "SdkExtraSetEnum{" +
                "msg='" + msg + '\'' +
                '}';
    }
}
