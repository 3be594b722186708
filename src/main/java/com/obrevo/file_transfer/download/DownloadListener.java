package com.obrevo.file_transfer.download;

import com.obrevo.file_transfer.Progress;

import java.io.File;

/**
 * Callbacks of one download task, delivered on the main thread or on the task's own thread (see
 * FileDownload.DownloadTask.postOnMainThread).
 */
public abstract class DownloadListener {
    public final Object tag;

    public DownloadListener(Object tag) {
        this.tag = tag;
    }

    public abstract void onStart(Progress progress);

    public abstract void onProgress(Progress progress);

    public abstract void onPause(Progress progress);

    public abstract void onFinish(File file, Progress progress);

    public abstract void onError(Progress progress);

    public abstract void onRemove(Progress progress);
}
