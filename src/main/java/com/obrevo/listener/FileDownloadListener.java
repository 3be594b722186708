/*
 * Logs file transfer lifecycle events from the download callback base class, writing start, pause,
 * finish and error reports to the debug logs. Progress is logged only while the completed fraction
 * lies inside one of three fixed windows. This keeps the volume of progress output low.
 */
package com.obrevo.listener;

import android.graphics.PointF;
import android.util.Log;

import com.obrevo.file_transfer.Progress;
import com.obrevo.file_transfer.download.DownloadListener;
import com.obrevo.game.log.GameDebugLog;
import com.obrevo.mobile.utils.TAGUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileDownloadListener extends DownloadListener {
    private static final String TAG = TAGUtils.buildLogTAG("FileDownload");
    /**
     * Each point is a closed window, with x as the lower fraction and y as the upper one. A
     * progress update is logged only when its fraction falls inside a window.
     */
    private List<PointF> showProgressLogList = new ArrayList<>();

    public FileDownloadListener(Object tag) {
        super(tag);
        showProgressLogList.add(new PointF(0.1f, 0.2f));
        showProgressLogList.add(new PointF(0.4f, 0.5f));
        showProgressLogList.add(new PointF(0.7f, 0.8f));
    }

    @Override
    public void onStart(Progress progress) {
        Log.v(TAG, "download start");
    }

    @Override
    public void onProgress(Progress progress) {
        float fraction = progress.fraction;
        // only log progress inside the configured ranges
        for (PointF pointF : showProgressLogList) {
            if (fraction >= pointF.x && fraction <= pointF.y) {
                GameDebugLog.v(TAG, "download progress:" + progress.toString());
            }
        }
    }

    @Override
    public void onPause(Progress progress) {
        GameDebugLog.v(TAG, "download onPause:" + progress.toString());
    }

    @Override
    public void onFinish(File file, Progress progress) {
        GameDebugLog.v(TAG, "download finish:" + progress.toString());
    }

    @Override
    public void onError(Progress progress) {
        Log.e(TAG, "download error:" + progress.toString());
        // The exception is written separately, and an empty string is written when the error
        // carries no exception.
        GameDebugLog.e(TAG, progress.exception==null?"":progress.exception.toString());
    }

    @Override
    public void onRemove(Progress progress) {

    }
}
