/*
 * Maps string codes to super-resolution specs with display labels; create returns the constant
 * whose code equals the given string, or NULL when none matches.
 */
package com.obrevo.entities;

import android.text.TextUtils;

public enum  SuperResolutionSpecEnum {
    NULL("-100", "null"),
    _720P_30Fps("1", "720P_30FPS"),
    _720P_60Fps("2", "720P_60FPS"),
    _1080P_30Fps("3", "1080P_30FPS"),
    _1080P_60Fps("4", "1080P_60FPS"),

    _1080P_45Fps("10", "1080P_45FPS");

    private String value;
    private String desc;

    private SuperResolutionSpecEnum(String value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    // 按value查找，找不到时返回NULL
    public static final SuperResolutionSpecEnum create(String val) {
        SuperResolutionSpecEnum[] specs = values();
        for (SuperResolutionSpecEnum spec : specs) {
            // TextUtils.equals is null-safe; since no constant has a null code, a null val also
            // ends at NULL.
            if (TextUtils.equals(spec.value, val))
                return spec;
        }
        return SuperResolutionSpecEnum.NULL;
    }
}
