/*
 * Named base-URL constants, each with a display name. Both fields are public and read directly,
 * and there is no lookup method.
 */
package com.obrevo.entities;

public enum PassUrlEnum {

    NULL("null",""),
    DEV("dev测试环境","http://paas-dev.example"),
    MIHOYO_ONLINE("客户A生产","https://collect-a.example"),
    JINSHAN_ONLINE("客户B生产","https://collect-b.example"),
    ;
    public String name;
    public String url;

    PassUrlEnum(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
