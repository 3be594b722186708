/*
 * Finds a named subdirectory of the app's storage and creates it on first use.
 */
package com.obrevo.game.media;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * 应用存储下的子目录，不存在时创建。优先外部私有目录，没有时用内部目录。
     */
    public static File getFileDir(Context context, String subDir) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, subDir);
        if (!dir.exists()) {
            // mkdirs also creates any missing parent folders, so a nested subDir such as "a/b"
            // works.
            dir.mkdirs();
        }
        return dir;
    }
}
