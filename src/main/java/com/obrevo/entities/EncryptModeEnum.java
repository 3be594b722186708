/*
 * Six plain constants with no fields or behaviour; their meaning comes only from the code that
 * switches on them.
 */
package com.obrevo.entities;

public enum EncryptModeEnum {
    ONLY_METHODKEY,
    ONLY_AESKEY,
    METHODKEY_AESKEY,
    METHODKEY_AESKEY_MD5,
    AESKEY_METHODKEY,
    AESKEY_METHODKEY_MD5,
}
