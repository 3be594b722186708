/*
 * Two decoder kinds, each with a display name and an integer code: HARDWARE is 1 and SOFTWARE is
 * 2.
 */
package com.obrevo.mobile.entity;

public enum DecoderTypeEnum {

    HARDWARE("硬解", 1),
    SOFTWARE("软解", 2),
    ;

    /**
     * The setters can change these, and each constant is one shared instance, so every user of
     * that constant sees the change.
     */
    String name;
    int type;

    DecoderTypeEnum(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public final String getName() {
        // Returns an empty string after setName(null) instead of null.
        return null == name ? "" : name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    @Override
    public final String toString() {
        return "DecoderTypeEnum{" +
                "name='" + name + '\'' +
                ", type=" + type +
                '}';
    }
}
