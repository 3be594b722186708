package com.obrevo.file_transfer;

import android.app.Application;

import com.obrevo.file_transfer.download.FileDownload;

import java.io.File;

/**
 * Entry point of the file transfer: init gives downloads their default folder under the app's
 * files dir.
 */
public class FileTransferUtils {

    public static void init(Application application) {
        if (application == null) {
            return;
        }
        FileDownload.getInstance().setFolder(new File(application.getFilesDir(), "download").getAbsolutePath());
    }
}
