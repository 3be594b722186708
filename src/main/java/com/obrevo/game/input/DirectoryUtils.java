package com.obrevo.game.input;

import com.obrevo.utils.WLCGMD5Utils;

import java.io.File;

/**
 * File and directory helpers.
 */
public class DirectoryUtils {

    /**
     * True when a file or directory exists at path.
     */
    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Creates dir and its missing parents.
     */
    public static void createDirs(File dir) {
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Lowercase hex MD5 of the file's content, "" when it can't be read.
     */
    public static String getFileMD5(File file) {
        return WLCGMD5Utils.getFileMD5(file);
    }
}
