/*
 * Describes one download (source url, target file name and directory, optional md5 and size
 * checks, HTTP settings and a status listener) and is assembled through the nested Builder.
 * bindQueue attaches it to a RequestQueue and stamps startTime; afterwards stop, resume, cancel
 * and setStatus move its status under the object's monitor. Once status has left STARTED, finish
 * removes the request from the queue's bookkeeping, may park a paused auto-resumable request on
 * the queue's autoResumeList, and then reports the outcome to the listener. The queue orders
 * requests through comparePriority.
 */
package com.taobao.downloader.api;

import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taobao.downloader.component.CompleteListener;
import com.taobao.downloader.component.FileCompleteListener;
import com.taobao.downloader.component.HttpConnection;
import com.taobao.downloader.component.Interceptor;
import com.taobao.downloader.component.StatusListener;
import com.taobao.downloader.model.RequestResult;
import com.taobao.downloader.util.FileUtil;
import com.taobao.downloader.util.Logger;

import java.io.File;
import java.util.Map;

/**
 * At least url, name, cachePath is needed.
 */
public final class Request implements Comparable {
    private static final String TAG = "Request";

    private static final int DEFAULT_FLAG = 1;

    /**
     * 发送Http请求的方式.
     */
    public enum Method {
        GET,
        POST
    }

    /**
     * 请求的优先级.
     */
    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    public enum Status {
        STARTED,
        COMPLETED,
        PAUSED,
        CANCELED,
        FAILED
    }

    /**
     * 网络类型.
     */
    public enum Network {
        NONE,
        MOBILE,
        WIFI
    }

    public volatile String                            url;
    // 本地保存文件名
    public volatile String                            name;
    /**
     * When empty the md5 check in isCacheValid is skipped; otherwise it is compared
     * case-insensitively with the file's digest.
     */
    public volatile String                            md5;

    /**
     * Expected file length; 0 disables the length comparison in isCacheValid.
     */
    public volatile long                              size;
    // 请求的标识符
    public volatile String                            identifier;
    // 标签
    public volatile String                            tag;
    // 存储目录，不可为空
    public volatile String                            cachePath;

    @Deprecated
    public volatile boolean                           foreground                      = false;
    // 服务器是否支持分段下载
    public volatile boolean                           supportRange                    = true;
    // 是否检查文件大小，默认不检查
    public volatile boolean                           autoCheckSize                   = false;
    // 是否读缓存
    public volatile boolean                           useCache                        = true;
    // 默认为true
    public volatile boolean                           verifyFile                      = true;
    public volatile Method                            method                          = Method.GET;
    public volatile Priority                          priority                        = Priority.NORMAL;
    public volatile Network                           network                         = Network.MOBILE;
    public volatile Interceptor                       interceptor;
    public volatile StatusListener                    listener = null;
    public Map<String, String> headers;
    public volatile String                            bodyText;
    public volatile byte[]                            bodyBytes;
    public volatile Class<? extends HttpConnection>    handlerClass;
    /**
     * Set only by bindQueue; resume and finish dereference it, so both require the request to have
     * been bound first.
     */
    private RequestQueue requestQueue;

    /**
     * Built lazily by getCacheKey and kept once built, so later changes to sequence or startOffset
     * do not alter it.
     */
    private String cacheKey;
    // 当前请求的开始时间
    public long startTime;
    /**
     * Sequence breaks priority ties in comparePriority (lower first); together with startOffset it
     * also forms the cache key.
     */
    int sequence = 0;
    int startOffset = 0;
    @Deprecated
    private int legacyFlag = DEFAULT_FLAG;
    /**
     * Every request starts as STARTED; all reads and writes in this class go through synchronized
     * methods.
     */
    private Status status = Status.STARTED;
    // 自动恢复的标示
    public boolean autoResume = false;
    /**
     * Holds the content, errorCode and errorMessage that finish hands to the listener.
     */
    public RequestResult result = new RequestResult();

    /**
     * A key is produced only when both counters are non-zero: startOffset 7 and sequence 3 give
     * "7-3"; while either is 0, the method returns whatever cacheKey already holds.
     */
    public final String getCacheKey() {
        if (TextUtils.isEmpty(cacheKey) && sequence != 0 && startOffset != 0) {
            cacheKey = String.valueOf(startOffset) + "-" + sequence;
        }
        return cacheKey;
    }

    //non public
    //将请求的状态设置为STARTED
    final void reset() {
        this.status = Status.STARTED;
        autoResume = false;
    }

    final boolean hasUrl() {
        return !TextUtils.isEmpty(url);
    }

    /**
     * Valid only when name and cachePath are both non-empty and cachePath either does not exist
     * yet or is a directory; an existing plain file at that path fails the check.
     */
    final boolean hasValidTarget() {
        File targetDir = null;
        if (!TextUtils.isEmpty(cachePath)) {
            targetDir = new File(this.cachePath);
        }
        return !(TextUtils.isEmpty(name) || targetDir == null || (targetDir.exists() && !targetDir.isDirectory()));
    }

    final void bindQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
        // This timestamp is the base for the elapsed time finish passes to completion listeners.
        startTime = System.currentTimeMillis();
    }

    @AnyThread
    public final synchronized void resume() {
        // Only PAUSED, COMPLETED or FAILED requests can resume; a STARTED or CANCELED one is just
        // logged as illegal. The request returns to STARTED before the queue receives it again.
        if (status != Status.STARTED && status != Status.CANCELED) {
            if (Logger.isEnabled(1)) {
                Logger.info(TAG, "resume", getCacheKey());
            }
            reset();
            requestQueue.resumeRequest(this);
        } else {
            Logger.warn(TAG, "resume", getCacheKey(), "illegal status", status);
        }
    }

    @AnyThread
    public final synchronized void stop() {
        // Only a running request can be paused; clearing autoResume keeps a deliberately stopped
        // request off the autoResumeList in finish.
        if (status == Status.STARTED) {
            if (Logger.isEnabled(1)) {
                Logger.info(TAG, "stop", getCacheKey());
            }
            status = Status.PAUSED;
            autoResume = false;
        } else {
            Logger.warn(TAG, "stop", getCacheKey(), "illegal status", status);
        }
    }

    /**
     * Unlike stop, cancel overwrites any current status without checking it.
     */
    final synchronized void cancel() {
        if (Logger.isEnabled(2)) {
            Logger.debug(TAG, "cancel", getCacheKey());
        }
        status = Status.CANCELED;
    }

    public final synchronized void setStatus(Status s) {
        status = s;
    }

    public final synchronized Status getStatus() {
        return this.status;
    }

    private void markAutoResume() {
        autoResume = true;
    }

    private void disableRange() {
        supportRange = false;
    }

    private boolean supportsRange() {
        return supportRange;
    }

    private boolean isAutoCheckSize() {
        return autoCheckSize;
    }

    private long getStartTime() {
        return startTime;
    }

    private RequestResult getResult() {
        return result;
    }

    //----- public ---------
    /**
     * Finish current request.
     */
    public final synchronized void finish() {
        // Bookkeeping is skipped while still STARTED, so calling finish on a running request
        // touches neither the queue nor the listener.
        if (status != Status.STARTED) {
            if (Logger.isEnabled(1)) {
                Logger.info(TAG, "finish", getCacheKey(), "status", status);
            }
            // The key must be the same toKey string under which the request was recorded, so url,
            // name and cachePath should not change after queueing.
            synchronized (RequestQueue.requestKeys) {
                RequestQueue.requestKeys.remove(this.toKey());
            }
            // Removal goes by identity because equals is not overridden beyond Object's.
            synchronized (requestQueue.requests) {
                requestQueue.requests.remove(this);
            }
            if (requestQueue.options.autoResume) {
                synchronized (requestQueue.autoResumeList) {
                    // The request is removed first and re-added only if still eligible, so it
                    // appears at most once on the list and is dropped when it ended any other way.
                    requestQueue.autoResumeList.remove(this);
                    if (getStatus() == Status.PAUSED && autoResume) {
                        // 暂停的无网络条件的任务，可以添加至autoResumeList中，在WiFi条件时重新触发下载
                        if (Logger.isEnabled(2)) {
                            Logger.debug("RequestQueue", "finish", getCacheKey(), "add to auto resume list util network become to wifi.");
                        }
                        requestQueue.autoResumeList.add(this);
                    }
                }
            }
        }

        // Each outcome maps to one listener callback; STARTED reaches the default branch and
        // reports nothing.
        try {
            switch (status) {
                case COMPLETED:
                    // The two completion listener types differ only in that FileCompleteListener
                    // also receives the absolute path of cachePath joined with name.
                    if (listener instanceof CompleteListener) {
                        ((CompleteListener) listener).onComplete(result.content, System.currentTimeMillis() - startTime);
                    } else if (listener instanceof FileCompleteListener) {
                        ((FileCompleteListener) listener).onComplete(result.content, System.currentTimeMillis() - startTime, new File(cachePath, name).getAbsolutePath());
                    } else {
                        Logger.error(TAG, "finish error as unknow type listener", getCacheKey());
                    }
                    break;
                case FAILED:
                    listener.onError(result.errorCode, result.errorMessage);
                    break;
                case PAUSED:
                    listener.onPaused(autoResume);
                    break;
                case CANCELED:
                    listener.onCanceled();
                    break;
                default:
                    break;
            }
        } catch (Throwable throwable) {
            // Any Throwable raised while dispatching, including from listener code, is logged here
            // so that finish returns normally.
            Logger.exception(TAG, "finish", getCacheKey(), throwable);
        }
    }

    /**
     * Joins url, name and cachePath with single spaces, e.g. "u", "f.zip" and "/sdcard/d" give "u
     * f.zip /sdcard/d"; this string is the entry finish removes from RequestQueue.requestKeys.
     */
    public final String toKey() {
        return new StringBuilder(this.url).append(" ").append(this.name).append(" ").append(this.cachePath).toString();
    }

    private boolean isCacheValid() {
        // With useCache off, an existing file is never treated as a cache hit.
        if (!useCache) {
            return false;
        }
        File fileToUse = new File(cachePath, name);
        // A hit needs a non-empty file at cachePath/name whose length equals size (size 0 accepts
        // any length) and whose digest matches md5 (empty md5 accepts any content).
        return fileToUse.exists() && fileToUse.length() > 0
                && (this.size == 0 || this.size == fileToUse.length())
                && (TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(FileUtil.getMd5(fileToUse)));
    }

    /**
     * Check if the request has been stopped.
     */
    public final synchronized boolean isStopped() {
        // True for PAUSED and CANCELED; COMPLETED and FAILED count as not stopped.
        return status == Status.PAUSED || status == Status.CANCELED;
    }

    @Override
    public final int compareTo(Object another) {
        return comparePriority((Request) another);
    }

    public final int comparePriority(Request another) {
        // Foreground requests sort ahead of all others regardless of priority.
        if (this.foreground && !another.foreground) {
            return -1;
        }
        if (!this.foreground && another.foreground) {
            return 1;
        }
        // A null priority counts as ordinal 0, the same as LOW.
        int myPriority = this.priority == null ? 0 : this.priority.ordinal();
        int anotherPriority = another.priority == null ? 0 : another.priority.ordinal();
        // Higher priority sorts first: this HIGH (2) against NORMAL (1) gives 1 - 2 = -1. On equal
        // priority the lower sequence wins: 3 against 5 gives -2.
        return myPriority == anotherPriority ? this.sequence - another.sequence : anotherPriority - myPriority;
    }

    @Override
    public final String toString() {
        return "Request{" +
                "url:'" + url + '\'' +
                ", name:'" + name + '\'' +
                ", md5:'" + md5 + '\'' +
                ", tag:'" + tag + '\'' +
                ", cachePath:'" + cachePath + '\'' +
                ", supportRange:" + supportRange +
                ", autoCheckSize:" + autoCheckSize +
                ", useCache:" + useCache +
                ", size:" + size +
                ", headers:" + headers +
                ", method:" + method +
                ", priority:" + priority +
                ", network:" + network +
                '}';
    }

    @Override
    public final boolean equals(Object o) {
        // Identity equality and hash are kept so that collections holding requests remove and look
        // up exactly the same instance.
        return super.equals(o);
    }

    @Override
    public final int hashCode() {
        return super.hashCode();
    }

    /**
     * Collects settings and copies them into a fresh Request on build; the public setters ignore
     * empty strings and null values, keeping the previous value or default.
     */
    public final static class Builder {
        private String url;
        // 本地保存文件名
        private String name;
        public String md5;

        public long size;
        // 请求的标识符
        public String identifier;
        // 标签
        public String tag;
        // 存储目录，不可为空
        private String cachePath;

        // 服务器是否支持分段下载
        private boolean supportRange = true;
        // 是否检查文件大小，默认不检查
        private boolean autoCheckSize = false;
        // 是否读缓存
        public boolean useCache = true;
        // 默认为true
        private boolean verifyFile = true;
        private Map<String, String> headers;
        private Method method = Method.GET;
        private String bodyText;
        private byte[] bodyBytes;
        private Priority priority = Priority.NORMAL;
        private Network network = Network.MOBILE;
        public Interceptor interceptor;
        public StatusListener listener;

        /**
         * @param url mandatory
         * @return this
         */
        public final Builder setUrl(@NonNull String url) {
            // An empty url is ignored, so the builder keeps its previous url, which stays null if
            // none was set.
            if (!TextUtils.isEmpty(url)) {
                this.url = url;
            }
            return this;
        }

        /**
         * @param name optional
         * @return this
         */
        public final Builder setName(@Nullable String name) {
            if (!TextUtils.isEmpty(name)) {
                this.name = name;
            }
            return this;
        }

        /**
         * @param md5 optional
         * @return this
         */
        private Builder setMd5(@Nullable String md5) {
            if (!TextUtils.isEmpty(md5)) {
                this.md5 = md5;
            }
            return this;
        }

        /**
         * @return this
         */
        private Builder setSize(@IntRange(from = 0) long size) {
            this.size = size;
            return this;
        }

        /**
         * @param identifier optional
         * @return this
         */
        private Builder setIdentifier(@Nullable String identifier) {
            if (!TextUtils.isEmpty(identifier)) {
                this.identifier = identifier;
            }
            return this;
        }

        /**
         * @param tag optional
         * @return this
         */
        private Builder setTag(@Nullable String tag) {
            if (!TextUtils.isEmpty(tag)) {
                this.tag = tag;
            }
            return this;
        }

        /**
         * @param saveDir ignored if empty
         * @return this
         */
        public final Builder setCachePath(@Nullable String saveDir) {
            if (!TextUtils.isEmpty(saveDir)) {
                this.cachePath = saveDir;
            }
            return this;
        }

        /**
         * @param supportRange true to enable the support of http range
         * @return this
         */
        private Builder setSupportRange(boolean supportRange) {
            this.supportRange = supportRange;
            return this;
        }

        /**
         * @param autoCheckSize true to enable the content length check
         * @return this
         */
        private Builder setAutoCheckSize(boolean autoCheckSize) {
            this.autoCheckSize = autoCheckSize;
            return this;
        }

        /**
         * @param useCache enable cache or not
         * @return this
         */
        private Builder setUseCache(boolean useCache) {
            this.useCache = useCache;
            return this;
        }

        /**
         * @param verifyFile whether to verify the file
         * @return this
         */
        private Builder setVerifyFile(boolean verifyFile) {
            this.verifyFile = verifyFile;
            return this;
        }

        /**
         * @param headers optional
         * @return this
         */
        private Builder setHeaders(@Nullable Map<String, String> headers) {
            if (headers != null) {
                this.headers = headers;
            }
            return this;
        }

        /**
         * @return this
         * @see Request.Method
         */
        private Builder setMethod(@Nullable Method method) {
            // Unlike setPriority, this accepts null and stores it as given.
            this.method = method;
            return this;
        }

        /**
         * @param bodyText optional
         * @return this
         */
        private Builder setBodyText(@Nullable String bodyText) {
            this.bodyText = bodyText;
            return this;
        }

        /**
         * @param bodyBytes optional
         * @return this
         */
        private Builder setBodyBytes(@Nullable byte[] bodyBytes) {
            this.bodyBytes = bodyBytes;
            return this;
        }

        /**
         * @param priority optional 请求的优先级
         * @return this
         * @see Request.Priority
         */
        public final Builder setPriority(@Nullable Priority priority) {
            if (priority != null) {
                this.priority = priority;
            }
            return this;
        }

        /**
         * @param network optional 请求的网络环境限制
         * @return this
         * @see Network
         */
        public final Builder setNetwork(@Nullable Network network) {
            if (network != null) {
                this.network = network;
            }
            return this;
        }

        /**
         * @param interceptor optional
         * @return this
         */
        private Builder setInterceptor(@Nullable Interceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        /**
         * @param listener optional
         * @return this
         * @deprecated
         */
        @Deprecated
        private Builder setListener(@Nullable CompleteListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * @param listener optional
         * @return this
         */
        private Builder setListener(@Nullable FileCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Copies each builder field into a new Request; sequence, startOffset, status and
         * requestQueue keep their defaults until the queue sets them.
         */
        public final Request build() {
            Request r = new Request();
            r.url = this.url;
            r.name = this.name;
            r.md5 = this.md5;
            r.size = this.size;
            r.identifier = this.identifier;
            r.tag = this.tag;
            r.cachePath = this.cachePath;
            r.supportRange = this.supportRange;
            r.autoCheckSize = this.autoCheckSize;
            r.useCache = this.useCache;
            r.verifyFile = this.verifyFile;
            r.headers = this.headers;
            r.method = this.method;
            r.bodyText = this.bodyText;
            r.bodyBytes = this.bodyBytes;
            r.priority = this.priority;
            r.network = this.network;
            r.interceptor = this.interceptor;
            r.listener = this.listener;
            return r;
        }
    }
}
