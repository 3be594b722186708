package com.eldanex.storage;

import java.io.Closeable;
import java.io.PrintWriter;
import java.io.StringWriter;

import com.obrevo.utils.WLCGMD5Utils;

/**
 * Stack text of an exception, MD5 of a string and quiet closing of streams.
 */
public class StorageUtils {

    public static String getStackFromException(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }

    /**
     * @return the lower-case hex MD5 of the UTF-8 bytes
     */
    public static String getMD5FromString(String content) {
        return WLCGMD5Utils.encode(content);
    }

    public static void closeIO(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
