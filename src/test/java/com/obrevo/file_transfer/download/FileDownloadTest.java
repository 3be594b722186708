/*
 * Runs FileDownload against an HttpServer on a free local port that serves a fixed 100,000-byte
 * file for paths ending in /model.zip and 404 for everything else. The tests check that with
 * postOnMainThread(false) two tasks call back on separate threads, that callbacks otherwise run on
 * the main looper, and that FileTransferUtils.init supplies a default folder. Each task is set up
 * through a chain of builder calls ending in start, and results reach the test thread through
 * atomic references and, in two tests, latches.
 */
package com.obrevo.file_transfer.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.obrevo.file_transfer.FileTransferUtils;
import com.obrevo.file_transfer.Progress;
import com.obrevo.listener.FileDownloadListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The downloader the super-resolution .so and model downloads run on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileDownloadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String base;
    private final byte[] body = new byte[100_000];

    @Before
    public void startServer() throws Exception {
        // The fixed seed 7 makes the body identical on every run, and the tests compare downloaded
        // bytes against it.
        new Random(7).nextBytes(body);
        // Port 0 lets the system choose a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", exchange -> {
            if (exchange.getRequestURI().getPath().endsWith("/model.zip")) {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * RequestSuperResolutionImpl waits on a barrier inside onFinish/onError until every model has
     * arrived, so two tasks must call back on two threads.
     */
    @Test
    public void tasksCallBackOnTheirOwnThreadsSoABarrierInOnFinishCanJoinThem() throws Exception {
        File folder = tmp.newFolder("dl");
        // Two parties: neither callback can get past the barrier until the other task has reached
        // it too.
        CyclicBarrier barrier = new CyclicBarrier(2);
        CountDownLatch done = new CountDownLatch(2);
        AtomicReference<File> okFile = new AtomicReference<>();
        AtomicReference<Progress> okProgress = new AtomicReference<>();
        AtomicReference<Progress> failed = new AtomicReference<>();
        AtomicReference<Thread> okThread = new AtomicReference<>();
        AtomicReference<Thread> failThread = new AtomicReference<>();

        FileDownload.getInstance().request("ok", base + "/files/model.zip")
                .folder(folder.getAbsolutePath())
                .postOnMainThread(false)
                .register(new FileDownloadListener("ok") {
                    @Override
                    public void onFinish(File file, Progress progress) {
                        super.onFinish(file, progress);
                        okFile.set(file);
                        okProgress.set(progress);
                        okThread.set(Thread.currentThread());
                        // If both callbacks ran on one thread, this wait would time out after 5 s
                        // and throw before countDown, leaving done above zero.
                        await(barrier);
                        done.countDown();
                    }
                })
                .save()
                .start();
        FileDownload.getInstance().request("missing", base + "/files/missing.zip")
                .folder(folder.getAbsolutePath())
                .postOnMainThread(false)
                .register(new FileDownloadListener("missing") {
                    @Override
                    public void onError(Progress progress) {
                        super.onError(progress);
                        failed.set(progress);
                        failThread.set(Thread.currentThread());
                        await(barrier);
                        done.countDown();
                    }
                })
                .save()
                .start();

        // The 10 s wait outlasts the 5 s barrier timeout, so a callback stuck at the barrier shows
        // up here as a false result.
        assertTrue("a task blocked in its callback held up the other", done.await(10, TimeUnit.SECONDS));
        assertNotSame(okThread.get(), failThread.get());
        assertArrayEquals(body, Files.readAllBytes(okFile.get().toPath()));
        // The file must be named after the url's last path segment and placed in the given folder.
        assertEquals(new File(folder, "model.zip"), okFile.get());
        assertEquals(1.0f, okProgress.get().fraction, 0f);
        assertEquals(body.length, okProgress.get().totalSize);
        assertNotNull(failed.get().exception);
        // The 404 status must appear in the exception message carried by the failed task's
        // Progress.
        assertTrue(failed.get().exception.getMessage().contains("404"));
        // A failed download must leave no file of its name behind.
        assertFalse(new File(folder, "missing.zip").exists());
    }

    @Test
    public void callbacksGoToTheMainThreadByDefault() throws Exception {
        File folder = tmp.newFolder("main");
        AtomicReference<Looper> startLooper = new AtomicReference<>();
        AtomicReference<Looper> finishLooper = new AtomicReference<>();
        AtomicReference<File> finished = new AtomicReference<>();

        // No postOnMainThread call here, so the default of posting callbacks to the main looper
        // applies.
        FileDownload.getInstance().request("main", base + "/files/model.zip")
                .folder(folder.getAbsolutePath())
                .register(new FileDownloadListener("main") {
                    @Override
                    public void onStart(Progress progress) {
                        startLooper.set(Looper.myLooper());
                    }

                    @Override
                    public void onFinish(File file, Progress progress) {
                        finishLooper.set(Looper.myLooper());
                        finished.set(file);
                    }
                })
                .save()
                .start();

        // The callbacks sit in the main looper's queue and run only when it is idled, so the loop
        // idles it every 10 ms for up to 10 s.
        long end = System.currentTimeMillis() + 10_000;
        while (finished.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull(finished.get());
        assertSame(Looper.getMainLooper(), startLooper.get());
        assertSame(Looper.getMainLooper(), finishLooper.get());
        assertArrayEquals(body, Files.readAllBytes(finished.get().toPath()));
    }

    @Test
    public void initGivesTasksWithoutAFolderTheAppFilesDir() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // init must run before the request, since this task sets no folder of its own.
        FileTransferUtils.init(app);
        AtomicReference<File> finished = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // Neither folder nor save() is called; the task relies only on the default that init set.
        FileDownload.getInstance().request("default", base + "/files/model.zip")
                .postOnMainThread(false)
                .register(new FileDownloadListener("default") {
                    @Override
                    public void onFinish(File file, Progress progress) {
                        finished.set(file);
                        done.countDown();
                    }

                    @Override
                    public void onError(Progress progress) {
                        // Counting down on error too ends the wait early, and the still-null file
                        // then fails the assertion below.
                        done.countDown();
                    }
                })
                .start();

        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The default folder is a download directory under the app's files dir.
        assertEquals(new File(new File(app.getFilesDir(), "download"), "model.zip"), finished.get());
    }

    /**
     * Any failure of the barrier wait, including its 5 s timeout, becomes an AssertionError thrown
     * in the callback's own thread.
     */
    private static void await(CyclicBarrier barrier) {
        try {
            barrier.await(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
