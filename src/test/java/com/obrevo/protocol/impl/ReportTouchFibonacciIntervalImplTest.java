/*
 * Exercises the touch report filter and session counters that ServiceManager hands out under
 * TouchReportFilter, GameSessionResettable and GameEventListener. A local HTTP server takes the
 * reports posted to /collect/mb/producer and queues their bodies. setUp points
 * GameSdkManager.paasCollectUrl at that server, and tearDown calls onGameExit before restoring the
 * URL, so counts from one test do not carry into the next.
 */
package com.obrevo.protocol.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.obrevo.entities.PlatFormEnum;
import com.obrevo.protocol.GameEventListener;
import com.obrevo.protocol.GameSessionResettable;
import com.obrevo.protocol.TouchReportFilter;
import com.obrevo.service.GameSdkManager;
import com.obrevo.service.ServiceManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The session hooks WLCGAdapter calls under GameSessionResettable and TouchReportFilter:
 * touch downs reported at Fibonacci counts (dot 6167), game data counted, report 6125 every 20 s.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReportTouchFibonacciIntervalImplTest {

    private HttpServer collect;
    /**
     * Filled on the server thread and polled by the test with a timeout.
     */
    private final LinkedBlockingQueue<String> posted = new LinkedBlockingQueue<>();
    private String savedCollectUrl;

    @Before
    public void setUp() throws Exception {
        GameSdkManager.getInstance();
        GameSdkManager.application = RuntimeEnvironment.getApplication();
        collect = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        collect.createContext("/collect/mb/producer", exchange -> {
            posted.add(read(exchange.getRequestBody()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        collect.start();
        savedCollectUrl = GameSdkManager.paasCollectUrl;
        GameSdkManager.paasCollectUrl = "http://127.0.0.1:" + collect.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Game exit resets the session data, so the next test starts from zero counts.
        ServiceManager.getService(GameEventListener.class).onGameExit();
        GameSdkManager.paasCollectUrl = savedCollectUrl;
        collect.stop(0);
    }

    @Test
    public void touchDownsAreReportedAtFibonacciCountsUntilTheGameExits() {
        TouchReportFilter filter = ServiceManager.getService(TouchReportFilter.class);
        // Starts counting from zero whatever earlier code left behind.
        filter.resetData();
        List<Integer> reported = new ArrayList<>();
        // Fourteen downs: a down is reported only when its running count is a Fibonacci number, so
        // 1, 2, 3, 5, 8 and 13 pass and the others, such as 4 and 14, do not.
        for (int down = 1; down <= 14; down++) {
            // Moves and ups between the downs are neither reported nor counted.
            assertEquals(false, filter.canReport(event(MotionEvent.ACTION_MOVE)));
            if (filter.canReport(event(MotionEvent.ACTION_DOWN))) {
                reported.add(down);
            }
            assertEquals(false, filter.canReport(event(MotionEvent.ACTION_UP)));
        }
        assertEquals(Arrays.asList(1, 2, 3, 5, 8, 13), reported);
        // A null event is refused.
        assertEquals(false, filter.canReport(null));

        // Game exit goes through ProxyGamePlatformDataImpl to GameSessionResettable.resetData.
        ServiceManager.getService(GameEventListener.class).onGameExit();
        // After exit the count starts over, and the first two downs, counts 1 and 2, are both
        // Fibonacci counts and pass.
        assertTrue(filter.canReport(event(MotionEvent.ACTION_DOWN)));
        assertTrue(filter.canReport(event(MotionEvent.ACTION_DOWN)));
        assertEquals(false, filter.canReport(event(MotionEvent.ACTION_MOVE)));
    }

    @Test
    public void gameDataIsCountedAndReportedAs6125TwentySecondsAfterTheFirstScreen() throws Exception {
        GameEventListener events = ServiceManager.getService(GameEventListener.class);
        GameSessionResettable session = ServiceManager.getService(GameSessionResettable.class);
        // Starting the game begins the session that the counters belong to.
        events.onStartGame(PlatFormEnum.OBREVO);

        // What WLCGAdapter.onGameData / startGameScreen and ObrevoSdk.sendDataToGame call.
        session.onGameData(new byte[]{1});
        session.onGameData(new byte[]{2});
        session.onGameData(new byte[]{3});
        events.sendDataToGame(new byte[]{4}, 0);
        events.sendDataToGame(new byte[]{5}, 0);
        // The first screen starts the 20 s timer after which report 6125 is posted.
        session.onStartGameScreen();

        // Running the main looper 20 s ahead fires that timer without waiting in real time. The
        // post arrives on the server thread, so the test then waits up to 10 s on the queue.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);

        String body = posted.poll(10, TimeUnit.SECONDS);
        assertNotNull("no report 6125 posted", body);
        assertTrue(body, body.contains("\"e\":\"6125\""));
        assertTrue(body, body.contains("sdtg:2,sdtgs:0,ogd:3"));
    }

    /**
     * A single-pointer event at 10,10; the tests vary only the action.
     */
    private static MotionEvent event(int action) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 10f, 10f, 0);
    }

    /**
     * Reads the whole request body, 4 KB at a time until the stream ends, and decodes it as UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
