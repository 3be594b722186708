/*
 * Runs one download Request on a worker thread. It announces the start, then loops: it fetches the
 * resource into a temp file named by a hash in the request's cache directory, checks the file's
 * size and MD5, and renames it to the target name. Failures surface as LoaderException. Codes -12
 * and -13 end the task at once; other codes are retried after a 500 ms pause until the
 * interceptor's retry count is spent. The final status decides how finish() is called, and a
 * completed or failed run then fills a DownloadMonitor statistics record.
 */
package com.taobao.downloader.engine;

import android.text.TextUtils;

import com.taobao.downloader.api.Request;
import com.taobao.downloader.net.HttpConnection;
import com.taobao.downloader.util.DownloadMonitor;
import com.taobao.downloader.util.LoaderException;
import com.taobao.downloader.util.Logger;
import com.taobao.downloader.util.IoUtils;
import com.taobao.downloader.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;

public class NetworkTask implements Runnable, Comparable<NetworkTask> {
    private static final String TAG = "NetworkTask";
    /**
     * The task reads this request's status and writes its result fields and status.
     */
    private final Request request;

    public NetworkTask(Request request) {
        this.request = request;
    }

    @Override
    public void run() {
        try {
            if (Logger.isEnabled(1)) {
                Logger.info(TAG, "run start", request.getCacheKey());
            }
            // The listener hears the start before the already-downloaded check, so it sees onStart
            // even when no network work follows.
            request.listener.onStart();
            Downloader downloader = new Downloader();
            // Counts failed attempts. Because the check at the retry step post-increments, a retry
            // count of 2 allows three attempts: the tests are 0<2, then 1<2, then 2<2, which
            // throws.
            int curRetryCount = 0;
            while (true) {
                try {
                    // A request already satisfied leaves the loop with no network call, and the
                    // status checks after the loop still run.
                    if (Downloader.isDownloaded(request)) {
                        Logger.warn("LoaderEngine", "performRequest break", request.getCacheKey());
                        break;
                    }
                    // Any existing target file is removed so that the verified temp file can later
                    // be renamed onto this name.
                    File f = new File(request.cachePath, request.name);
                    if (f.exists()) {
                        f.delete();
                    }
                    File dir = new File(request.cachePath);
                    // A cachePath that exists as a plain file, or that cannot be created, throws
                    // -13, which the outer catch rethrows without retrying.
                    if (dir.exists()) {
                        if (!dir.isDirectory()) {
                            Logger.warn("LoaderEngine", "performRequest break", request.getCacheKey(), "reason", "cachePath is not directory");
                            throw new LoaderException(-13, "cachePath is not directory");
                        }
                    } else if (!dir.mkdirs()) {
                        Logger.warn("LoaderEngine", "performRequest break", request.getCacheKey(), "reason", "cachePath mkdirs fail");
                        throw new LoaderException(-13, "cachePath mkdirs fail");
                    }
                    // The temp name comes from a hash of the request key, so every attempt for the
                    // same request uses the same temp path.
                    downloader.tempFile = new File(dir, FileUtil.toHash(request.toKey()) + ".temp");
                    // A failed create here is only logged, because the file is checked and created
                    // again after connecting.
                    if (!downloader.tempFile.exists()) {
                        try {
                            downloader.tempFile.createNewFile();
                        } catch (IOException e) {
                            Logger.warn("LoaderEngine", "performRequest", "fail create tempFile");
                        }
                    }
                    HttpConnection conn = null;
                    RandomAccessFile os = null;
                    try {
                        if (Logger.isEnabled(2)) {
                            Logger.debug("LoaderEngine", "performRequest start", request.getCacheKey(), "curRetryCount", curRetryCount);
                        }
                        // Exceptions other than LoaderException from here on are logged and
                        // rewrapped as code -1, which the outer catch may retry.
                        conn = downloader.connect(request);
                        if (!downloader.tempFile.exists()) {
                            try {
                                downloader.tempFile.createNewFile();
                            } catch (IOException e) {
                                Logger.warn("LoaderEngine", "performRequest", null, "fail create tempFile");
                            }
                        }
                        try {
                            os = new RandomAccessFile(downloader.tempFile, "rw");
                        } catch (FileNotFoundException e) {
                            throw new LoaderException(-10, e);
                        }
                        Downloader.download(request, conn, os);
                        // A request stopped during download leaves the loop without verification
                        // or rename, and the temp file stays where it is.
                        if (request.isStopped()) {
                            break;
                        }
                        String md5 = FileUtil.fileMd5(downloader.tempFile);
                        long size = downloader.tempFile.length();
                        // A missing or zero-length temp file is deleted if present and reported as
                        // -8, a retryable code.
                        if (!downloader.tempFile.exists() || downloader.tempFile.length() <= 0) {
                            Logger.warn("LoaderEngine", "performRequest fail", request.getCacheKey(), "reason", "download file is empty.");
                            if (downloader.tempFile.exists()) {
                                downloader.tempFile.delete();
                            }
                            throw new LoaderException(-8, "download file is empty");
                        }
                        // With no expected MD5 on the request, the hash check passes
                        // automatically.
                        boolean needCheckMd5 = true;
                        if (!TextUtils.isEmpty(request.md5)) {
                            needCheckMd5 = request.md5.equalsIgnoreCase(md5);
                        }
                        // A nonzero request.size must equal the file length. Otherwise, when
                        // autoCheckSize is set, the length must equal the response contentLength.
                        // For example, size 0, autoCheckSize true, contentLength 2048 and a
                        // 2000-byte file give code -11.
                        if ((request.size != 0 ? request.size == size : !request.autoCheckSize || request.result.contentLength == size)
                                && needCheckMd5) {
                            request.result.downloadedSize = size;
                            request.result.totalSize = size;
                            request.result.md5 = md5;
                            request.result.fromCache = false;
                            if (Logger.isEnabled(2)) {
                                Logger.debug("LoaderEngine", "performRequest success", request.getCacheKey(), "response", request.result);
                            }
                            // Only a successful rename ends the loop. A failed rename deletes the
                            // temp file and throws -9, which is retried.
                            if (downloader.tempFile.renameTo(f)) {
                                break;
                            }
                            if (downloader.tempFile.exists()) {
                                downloader.tempFile.delete();
                            }
                            throw new LoaderException(-9, "temp file rename to target file");
                        } else {
                            Logger.warn("LoaderEngine", "performRequest fail", request.getCacheKey(),
                                    "reason", "md5/size not match.", "req.md5", request.md5, "res.md5", md5, "req.size", request.size, "res.size", size,
                                    "res.contentLength", request.result.contentLength);
                            if (downloader.tempFile.exists()) {
                                downloader.tempFile.delete();
                            }
                            throw new LoaderException(-11, "download file size or md5 not match");
                        }
                    } catch (LoaderException e) {
                        Logger.exception("LoaderEngine", "performRequest fail", request.getCacheKey(), e);
                        throw e;
                    } catch (Throwable t) {
                        Logger.exception("LoaderEngine", "performRequest fail", request.getCacheKey(), t);
                        throw new LoaderException(-1, t);
                    } finally {
                        IoUtils.closeQuietly(os);
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                } catch (LoaderException e) {
                    // Codes -12 and -13 are treated as final and skip the retry logic.
                    if (e.getErrorCode() == -12 || e.getErrorCode() == -13) {
                        throw e;
                    }
                    if (curRetryCount++ < request.interceptor.getRetryCount()) {
                        // The result is reset so fields from the failed attempt do not carry into
                        // the next one.
                        request.result.reset();
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException ie) {
                            // The interrupt flag is restored and the original download error is
                            // reported instead of retrying.
                            Thread.currentThread().interrupt();
                            throw e;
                        }
                    } else {
                        throw e;
                    }
                }
            }
            // Only a STARTED request becomes COMPLETED. PAUSED or CANCELED requests are finished
            // with their status unchanged, and any other status is not finished here.
            if (request.getStatus() == Request.Status.STARTED) {
                String url = request.url;
                String identifier = request.identifier;
                request.setStatus(Request.Status.COMPLETED);
                request.finish();
            } else if (request.getStatus() == Request.Status.PAUSED || request.getStatus() == Request.Status.CANCELED) {
                request.finish();
            }
            if (Logger.isEnabled(1)) {
                Logger.info(TAG, "run end", request.getCacheKey(), "status", request.getStatus());
            }
        } catch (LoaderException e) {
            e.printStackTrace();
            Logger.error(TAG, "run fail", request.getCacheKey(), "errorCode", e.getErrorCode(), "errorMsg", e.getMessage());
            String url = request.url;
            String.valueOf(e.getErrorCode());
            e.getMessage();
            String identifier = request.identifier;
            String.valueOf(e.getErrorCode());
            e.getMessage();
            // The error code and message are stored on the result before the status becomes FAILED
            // and finish() runs.
            request.result.errorCode = e.getErrorCode();
            request.result.errorMsg = e.getMessage();
            request.setStatus(Request.Status.FAILED);
            request.finish();
        }
        try {
            // Statistics are gathered only for completed or failed runs. Any exception here, such
            // as a malformed URL, is caught and ignored, so it never affects the download outcome.
            if (request.getStatus() == Request.Status.COMPLETED || request.getStatus() == Request.Status.FAILED) {
                DownloadMonitor.DownloadStat downloadStat = new DownloadMonitor.DownloadStat();
                downloadStat.url = request.url;
                URL url = new URL(request.url);
                downloadStat.host = url.getHost();
                downloadStat.isHttps = url.getProtocol().equals("https");
                downloadStat.isFailed = (request.getStatus() == Request.Status.FAILED);
                long length = request.result.contentLength;
                // Buckets the content length. For example, 5000 gives "1k<n<10k", while 3,500,000
                // gives "3M", because 3,500,000/1024/1024 truncates to 3.
                downloadStat.sizeLevel =
                        length <= 0 ? "0"
                                : length < 1024 ? "<1k"
                                : length < 10240 ? "1k<n<10k"
                                : length < 102400 ? "10k<n<100k"
                                : length < 512000 ? "100k<n<500k"
                                : length < 1024 * 1024 ? "500k<n<1M"
                                : (length / 1024 / 1024) + "M";
                downloadStat.identifier = request.identifier;
                // A non-positive contentLength counts as 0 so that speed is never negative.
                downloadStat.contentSize = request.result.contentLength <= 0 ? 0 : request.result.contentLength;
                downloadStat.costTime = System.currentTimeMillis() - request.startTime;
                // Speed is whole thousands of bytes divided by whole seconds, with at least 1
                // second. For example, 2,000,000 bytes in 4500 ms gives 2000/4 = 500.
                downloadStat.speed = (downloadStat.contentSize / 1000) / Math.max(1L, downloadStat.costTime / 1000);
            }
        } catch (Throwable e) {

        }
    }

    @Override
    public int compareTo(NetworkTask another) {
        // Ordering is delegated entirely to the request's priority comparison.
        return request.comparePriority(another.request);
    }
}
