/*
 * Encrypts and decrypts strings with AES in CBC mode under a chosen key scheme. The public methods
 * first build a key string from the method key and the class-wide AES key according to
 * EncryptModeEnum. A private routine then hashes that string with WLCGMD5Utils.encode, splits the
 * hex digest into IV and key, and applies Base64 with the flags from Base64ModeEnum. Both
 * directions share this derivation, so ciphertext round-trips only when both sides use the same
 * mode, method key and Base64 flags.
 */
package com.obrevo.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.obrevo.entities.Base64ModeEnum;
import com.obrevo.entities.EncryptModeEnum;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>加解密方法集合</p>
 */
public class WLCGENCUtils {
    public static final String KEY_ALGORITHM = "RSA";
    public static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
    public static final String AES_ALGORITHM = "AES/CBC/PKCS5Padding";
    /**
     * Combined with the method key in getEncryptKey; changing it changes every derived key, so
     * data encrypted earlier stops decrypting.
     */
    private static String aeskey = "YOUR_AES_KEY";

    private WLCGENCUtils() {
    }

    public static String encryptByAES(String content, String secretKey, EncryptModeEnum encryptMode, Base64ModeEnum b64Mode) throws Exception {
        String encryKey = getEncryptKey(secretKey, encryptMode);

        // Catches the default branch of getEncryptKey, which yields null, and also an empty key,
        // e.g. ONLY_METHODKEY with an empty method key.
        if (TextUtils.isEmpty(encryKey)) {
            throw new IllegalStateException("加密key不能为空");
        }

        return encryptByAESWithBase64Mode(content, encryKey, b64Mode.mode);
    }

    public static String decryptByAES(String secretContent, String secretKey, EncryptModeEnum encryptMode, Base64ModeEnum b64Mode) throws Exception {
        String encryKey = getEncryptKey(secretKey, encryptMode);

        if (TextUtils.isEmpty(encryKey)) {
            throw new IllegalStateException("解密key不能为空");
        }

        return decryptByAESWithBase64Mode(secretContent, encryKey, b64Mode.mode);
    }

    /**
     * Order matters: METHODKEY_AESKEY and AESKEY_METHODKEY concatenate in opposite order and give
     * different keys; the _MD5 variants use the 32-character hex MD5 of the concatenation instead,
     * which is then hashed again by the cipher routines.
     */
    private static String getEncryptKey(String secretKey, EncryptModeEnum encryptMode) {
        String encryKey = secretKey;

        switch (encryptMode) {
            case ONLY_METHODKEY:
                encryKey = secretKey;
                break;
            case ONLY_AESKEY:
                encryKey = aeskey;
                break;
            case METHODKEY_AESKEY:
                encryKey = secretKey + aeskey;
                break;
            case METHODKEY_AESKEY_MD5:
                encryKey = WLCGMD5Utils.md5(secretKey, aeskey);
                break;
            case AESKEY_METHODKEY:
                encryKey = aeskey + secretKey;
                break;
            case AESKEY_METHODKEY_MD5:
                encryKey = WLCGMD5Utils.md5(aeskey, secretKey);
                break;
            default:
                encryKey = null;
                break;
        }
        return encryKey;
    }

    private static String encryptByAESWithBase64Mode(String content, String secretKey, int type) throws Exception {
        // The 32 hex characters of the digest are split in half: characters 0–15 become the
        // 16-byte IV and 16–31 the 16-byte AES-128 key, each taken as the bytes of the hex text.
        String keyStr = WLCGMD5Utils.encode(secretKey);
        String ivStr = keyStr.substring(0, 16);
        String encryptKey = keyStr.substring(16, keyStr.length());
        SecretKeySpec skey = new SecretKeySpec(encryptKey.getBytes(), "AES");
        byte[] raw = content.getBytes();

        Cipher cipher = Cipher.getInstance(AES_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, skey, new IvParameterSpec(ivStr.getBytes()));
        byte[] encrypted = cipher.doFinal(raw);

        String result = Base64.encodeToString(encrypted, type);
        return result;
    }

    /**
     * Must mirror encryptByAESWithBase64Mode exactly, including the Base64 flags, or doFinal fails
     * or yields wrong text.
     */
    private static String decryptByAESWithBase64Mode(String content, String secretKey, int type) throws Exception {
        String keyStr = WLCGMD5Utils.encode(secretKey);
        String ivStr = keyStr.substring(0, 16);
        String decryptKey = keyStr.substring(16, keyStr.length());
        SecretKeySpec skey = new SecretKeySpec(decryptKey.getBytes(), "AES");
        byte[] encrypted = Base64.decode(content, type);

        Cipher cipher = Cipher.getInstance(AES_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, skey, new IvParameterSpec(ivStr.getBytes()));
        byte[] decrypted = cipher.doFinal(encrypted);

        String result = new String(decrypted);
        return result;
    }
}
