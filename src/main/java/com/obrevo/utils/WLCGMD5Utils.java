/*
 * Computes MD5 digests as 32-character lowercase hex strings, for salted text and for file
 * contents. The md5 overloads append a salt and delegate to encode, while encode and getFileMD5
 * feed bytes to MessageDigest and render the 16-byte result through byteArrayToHexString.
 */
package com.obrevo.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * MD5 摘要工具
 */
public class WLCGMD5Utils {
    private static String MD5 = "MD5";
    // 构建十六进制数
    private static final String[] hexDigits = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };
    public static final String defSalt = "YOUR_MD5_SALT";

    /**
     * 加盐md5加密+盐值
     * @param content 待加密内容
     */
    public static String md5(String content) {
        // The salt is appended, not prepended, so md5("a") equals encode("a" + defSalt).
        return encode(content + defSalt);
    }
    /**
     * 加盐md5加密+盐值
     * @param content 待加密内容
     * @param key 盐值
     */
    public static String md5(String content, String key) {
        return encode(content + key);
    }

    public static String encode(String str) {
        String result = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(MD5);
            // Hashes the UTF-8 bytes, so the digest does not depend on the platform charset; on
            // any exception the result stays null.
            result = byteArrayToHexString(messageDigest.digest(str.getBytes("utf-8")));

        } catch (Exception eee) {
            eee.printStackTrace();
        }
        return result;
    }


    /**
     *  获取文件MD5值
     */
    public static String getFileMD5(File file) {
        FileInputStream in = null;
        try {
            byte[] buffer = new byte[8192];
            MessageDigest digest = MessageDigest.getInstance(MD5);
            in = new FileInputStream(file);
            int len;
            // Streams the file in 8192-byte chunks so it is never held whole in memory; any
            // failure returns an empty string, unlike encode's null.
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
            return byteArrayToHexString(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }finally {
            if(null != in){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static String byteArrayToHexString(byte[] bytee) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < bytee.length; i++) {
            stringBuffer.append(byteToHexString(bytee[i]));
        }
        return stringBuffer.toString();
    }

    private static String byteToHexString(byte byte0) {
        // Java bytes are signed, so adding 256 maps -1 to 255; 255 / 16 = 15 and 255 % 16 = 15
        // give "ff", and 10 gives "0a", so each byte yields exactly two characters.
        int intByte = byte0;
        if (intByte < 0) {
            intByte += 256;
        }
        int byte1 = intByte / 16;
        int byte2 = intByte % 16;
        return hexDigits[byte1] + hexDigits[byte2];
    }


}
