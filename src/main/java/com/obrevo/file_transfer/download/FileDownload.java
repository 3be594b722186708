/*
 * Builds DownloadTask objects from a process-wide singleton that holds one OkHttp client, a
 * main-thread Handler and the default folder. A task copies that folder when it is created, takes
 * options through chained setters, and on start runs on a new thread. There it reports onStart,
 * streams the response body into a file in the folder, and ends with onFinish or onError. Each
 * report goes to every registered listener through deliver, which snapshots the progress and then
 * either posts to the main thread or calls inline. Progress reports are throttled by time, and one
 * final report follows once the file is complete.
 */
package com.obrevo.file_transfer.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obrevo.file_transfer.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads files over HTTP. Every task runs on a thread of its own, so a listener may block in
 * its callback (for example waiting for the other downloads) without holding up other tasks.
 */
public class FileDownload {
    /**
     * At most one progress callback per this many ms, besides the last one.
     */
    private static final long PROGRESS_INTERVAL = 300;

    /**
     * Volatile so that the double-checked getInstance sees a fully built instance.
     */
    private static volatile FileDownload instance;

    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared by all tasks to number their threads.
     */
    private final AtomicInteger mThreadCount = new AtomicInteger();
    /**
     * Read only when a task is created, so a later setFolder does not change tasks already
     * requested.
     */
    private String mFolder;

    public static FileDownload getInstance() {
        if (instance == null) {
            synchronized (FileDownload.class) {
                // Checked again under the lock, since another thread may have created the instance
                // between the first check and entering the block.
                if (instance == null) {
                    instance = new FileDownload();
                }
            }
        }
        return instance;
    }

    /**
     * The folder used by tasks that set none.
     */
    public void setFolder(String folder) {
        mFolder = folder;
    }

    public DownloadTask request(String tag, String url) {
        // Nothing runs until start() is called on the returned task.
        return new DownloadTask(this, tag, url);
    }

    public static class DownloadTask implements Runnable {
        private final FileDownload mFileDownload;
        /**
         * Copy-on-write, so register can run while deliver iterates on another thread without a
         * concurrent modification error.
         */
        private final List<DownloadListener> mListeners = new CopyOnWriteArrayList<>();
        /**
         * Live state written by the download thread; listeners only ever get copies from
         * copyProgress.
         */
        private final Progress mProgress = new Progress();
        private String mFolder;
        private boolean mPostOnMainThread = true;
        /**
         * Guarded by the task's lock in start, so the task runs at most once.
         */
        private boolean mStarted;

        DownloadTask(FileDownload fileDownload, String tag, String url) {
            mFileDownload = fileDownload;
            mProgress.tag = tag;
            mProgress.url = url;
            // Snapshot of the default folder at request time; it is null when setFolder was never
            // called, and download then fails with an IOException.
            mFolder = fileDownload.mFolder;
        }

        public DownloadTask folder(String folder) {
            mFolder = folder;
            return this;
        }

        /**
         * true (the default): callbacks run on the main thread; false: on the task's own thread.
         */
        public DownloadTask postOnMainThread(boolean postOnMainThread) {
            mPostOnMainThread = postOnMainThread;
            return this;
        }

        public DownloadTask register(DownloadListener listener) {
            if (listener != null) {
                mListeners.add(listener);
            }
            return this;
        }

        /**
         * Nothing reads a saved task back, so saving keeps nothing; the task is returned as is.
         */
        public DownloadTask save() {
            return this;
        }

        public synchronized void start() {
            if (mStarted) {
                return;
            }
            mStarted = true;
            // Each started task gets a new thread named from the shared counter, e.g.
            // FileDownload-3 for the third task started in the process.
            new Thread(this, "FileDownload-" + mFileDownload.mThreadCount.incrementAndGet()).start();
        }

        @Override
        public void run() {
            deliver(new Callback() {
                @Override
                public void call(DownloadListener listener, Progress progress) {
                    listener.onStart(progress);
                }
            });
            final File file;
            try {
                // Any exception from the folder checks, the request or the stream ends in onError,
                // never in onFinish.
                file = download();
            } catch (Exception e) {
                // Set before deliver, so the snapshot taken there carries the cause.
                mProgress.exception = e;
                deliver(new Callback() {
                    @Override
                    public void call(DownloadListener listener, Progress progress) {
                        listener.onError(progress);
                    }
                });
                return;
            }
            deliver(new Callback() {
                @Override
                public void call(DownloadListener listener, Progress progress) {
                    listener.onFinish(file, progress);
                }
            });
        }

        private File download() throws IOException {
            // A null or empty folder fails before any request is made.
            if (TextUtils.isEmpty(mFolder)) {
                throw new IOException("no download folder for " + mProgress.url);
            }
            File folder = new File(mFolder);
            // Passes when the folder already exists or mkdirs creates it.
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("can not create folder " + mFolder);
            }
            Request request = new Request.Builder().url(mProgress.url).build();
            // The file name is fixed before the request runs, and FileOutputStream overwrites a
            // file of the same name in the folder.
            File file = new File(folder, fileName(request.url()));
            mProgress.filePath = file.getAbsolutePath();
            try (Response response = mFileDownload.mClient.newCall(request).execute()) {
                ResponseBody body = response.body();
                // Non-2xx codes and a missing body become an IOException, which then leads to
                // onError.
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("http code " + response.code() + " for " + mProgress.url);
                }
                // contentLength is -1 when the server sends no length, which keeps fraction at 0
                // below.
                mProgress.totalSize = body.contentLength();
                // Starting at 0 makes the first chunk always report progress.
                long lastProgressTime = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        mProgress.currentSize += len;
                        if (mProgress.totalSize > 0) {
                            // E.g. 4096 of 8192 bytes gives 0.5.
                            mProgress.fraction = mProgress.currentSize * 1.0f / mProgress.totalSize;
                        }
                        long now = System.currentTimeMillis();
                        // Chunks read within 300 ms of the last report only update the counters.
                        if (now - lastProgressTime >= PROGRESS_INTERVAL) {
                            lastProgressTime = now;
                            deliverProgress();
                        }
                    }
                }
            } catch (IOException e) {
                // Removes the partial file before rethrowing an IOException.
                file.delete();
                throw e;
            }
            // Once the stream ends, the bytes read become the total, so a download of unknown
            // length still reports its real size and fraction 1.
            mProgress.totalSize = mProgress.currentSize;
            mProgress.fraction = 1.0f;
            deliverProgress();
            return file;
        }

        /**
         * The last path segment of the url, or a name made from the url when it has none.
         */
        private static String fileName(HttpUrl url) {
            List<String> segments = url.pathSegments();
            // OkHttp's pathSegments always has at least one entry, so size()-1 is in range; a url
            // ending in "/" gives an empty last segment.
            String name = segments.get(segments.size() - 1);
            if (TextUtils.isEmpty(name)) {
                // The same url always yields the same fallback name.
                name = "download_" + Integer.toHexString(url.toString().hashCode());
            }
            return name;
        }

        private void deliverProgress() {
            deliver(new Callback() {
                @Override
                public void call(DownloadListener listener, Progress progress) {
                    listener.onProgress(progress);
                }
            });
        }

        private void deliver(final Callback callback) {
            // Taken on the calling thread at the moment of delivery, before any posting.
            final Progress progress = copyProgress();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    for (DownloadListener listener : mListeners) {
                        callback.call(listener, progress);
                    }
                }
            };
            // Inline delivery holds up the read loop until every listener returns.
            if (mPostOnMainThread) {
                // Posted callbacks run later on the main thread, in posting order.
                mFileDownload.mMainHandler.post(runnable);
            } else {
                runnable.run();
            }
        }

        /**
         * A snapshot, so a callback posted to the main thread sees the state of its own moment.
         */
        private Progress copyProgress() {
            Progress progress = new Progress();
            progress.tag = mProgress.tag;
            progress.url = mProgress.url;
            progress.filePath = mProgress.filePath;
            progress.fraction = mProgress.fraction;
            progress.totalSize = mProgress.totalSize;
            progress.currentSize = mProgress.currentSize;
            progress.exception = mProgress.exception;
            return progress;
        }
    }

    /**
     * Lets deliver choose which listener method it calls for each listener.
     */
    private interface Callback {
        void call(DownloadListener listener, Progress progress);
    }
}
