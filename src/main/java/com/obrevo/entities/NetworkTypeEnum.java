/*
 * Four connectivity states, each carrying the integer reported for it (from -1 to 2) and a Chinese
 * explanation. toString labels reportValue as value.
 */
package com.obrevo.entities;

public enum NetworkTypeEnum {

    NOT_CONNECTED(-1,"无网络"),
    CONNECTED(0,"有网络，但是不是wifi跟蜂窝网络，可能是蓝牙有线之类的"),
    WIFI(1,"wifi网络"),
    MOBILE(2,"蜂窝网络"),
    ;
    public int reportValue;
    public String explain;

    NetworkTypeEnum(int value, String explain) {
        this.reportValue = value;
        this.explain = explain;
    }

    @Override
    public final String toString() {
        return "NetworkTypeEnum{" +
                "value=" + reportValue +
                ", explain='" + explain + '\'' +
                '}';
    }
}
