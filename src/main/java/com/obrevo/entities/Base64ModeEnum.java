/*
 * Pairs each Base64 use with the android.util.Base64 flags stored in mode: URL_SAFE | NO_WRAP for
 * outgoing parameters, and 0 (DEFAULT) for the other two.
 */
package com.obrevo.entities;

import android.util.Base64;

public enum Base64ModeEnum{
    LOCAL_ENCRYPT_DECRYPT(0),//开启加解密
    SEND_PARAMS_TO_PAAS(Base64.URL_SAFE | Base64.NO_WRAP),//非加密
    DECRYPT_DATA_FROM_PAAS(0);

    public final int mode;

    Base64ModeEnum(int mode) {
        this.mode = mode;
    }
}
