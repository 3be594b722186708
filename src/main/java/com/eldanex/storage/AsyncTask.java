/*
 * Hands each Runnable to a static cached pool of daemon threads and renames the worker thread to
 * the task id while the job runs.
 */
package com.eldanex.storage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work off the calling thread on a shared pool. The task id names the worker thread.
 */
public class AsyncTask {
    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AsyncTask-" + COUNT.incrementAndGet());
            // Daemon threads do not keep the process alive when only pool work is left.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void run(final Runnable runnable, final int taskId) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Pooled threads are reused, so this name replaces the counter-based name the
                // factory gave the thread.
                Thread.currentThread().setName("AsyncTask-" + taskId);
                runnable.run();
            }
        });
    }
}
