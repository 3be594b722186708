/*
 * Runs MeasureNetworkSpeedImpl against a local HTTP server for the bandwidth download and a local
 * TCP listener that the lines point at, then checks the JSON result handed to the callback. setUp
 * replaces GameSdkManager's broadband and collect URLs, ISP tag, ping count and timeout, saving
 * them and the server lines for tearDown to restore. The listener thread accepts and closes each
 * connection and counts it, so the test can check how many connects were made.
 */
package com.obrevo.protocol.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obrevo.entities.ServerLineEntity;
import com.obrevo.game.callback.ResutCallBackListener;
import com.obrevo.service.GameSdkManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** Node speed test, TCP connects to each kept line plus one bandwidth download. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MeasureNetworkSpeedImplTest {

    private HttpServer http;
    private ServerSocket node;
    /**
     * Incremented on the accepting thread and read by the test thread, hence atomic.
     */
    private final AtomicInteger connects = new AtomicInteger();
    private String savedBroadband;
    private String savedCollect;
    private String savedIspTag;
    private int savedPingCount;
    private int savedPingTimeOut;
    private List<ServerLineEntity> savedServerLines;

    @Before
    public void setUp() throws Exception {
        GameSdkManager.getInstance();
        GameSdkManager.application = RuntimeEnvironment.getApplication();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // Only /download carries a body, 50,000 bytes; any other path, such as a report post,
            // gets an empty 200.
            byte[] body = exchange.getRequestURI().getPath().equals("/download") ? new byte[50_000] : new byte[0];
            // A length of -1 tells the HTTP server that no body follows, while 0 would mean a
            // chunked body of unknown length.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        node = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // Accepts until the socket is closed in tearDown; the close makes accept throw, which ends
        // the loop.
        Thread accepting = new Thread(() -> {
            while (!node.isClosed()) {
                try (Socket ignored = node.accept()) {
                    connects.incrementAndGet();
                } catch (java.io.IOException e) {
                    return;
                }
            }
        });
        // A daemon thread still blocked in accept cannot keep the JVM alive.
        accepting.setDaemon(true);
        accepting.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        savedBroadband = GameSdkManager.broadbandUrl;
        savedCollect = GameSdkManager.paasCollectUrl;
        savedIspTag = GameSdkManager.ispTag;
        savedPingCount = GameSdkManager.pingCount;
        savedPingTimeOut = GameSdkManager.pingTimeOut;
        savedServerLines = GameSdkManager.getInstance().serverLines;
        GameSdkManager.broadbandUrl = base + "/download";
        GameSdkManager.paasCollectUrl = base;
        GameSdkManager.ispTag = "";
        // Two connects per kept line, which gives the final count of 2 lines times 2 = 4.
        GameSdkManager.pingCount = 2;
        GameSdkManager.pingTimeOut = 300;
    }

    @After
    public void tearDown() throws Exception {
        GameSdkManager.broadbandUrl = savedBroadband;
        GameSdkManager.paasCollectUrl = savedCollect;
        GameSdkManager.ispTag = savedIspTag;
        GameSdkManager.pingCount = savedPingCount;
        GameSdkManager.pingTimeOut = savedPingTimeOut;
        GameSdkManager.getInstance().serverLines = savedServerLines;
        node.close();
        http.stop(0);
    }

    /**
     * Three lines of one group (two kept) answer; one line of another group is closed and counts as
     * the timeout. With MeasureNetworkSpeedImpl instrumented its clock is Robolectric's paused one,
     * so every connect takes 0 ms, as on loopback, and such a line records 8000. A group counts as
     * reachable below the timeout, here 9000.
     */
    @Test
    @Config(instrumentedPackages = "com.obrevo.protocol.impl.MeasureNetworkSpeedImpl")
    public void linesConnectingIn0msRecord8000AndAClosedOneCountsAsTheTimeout() throws Exception {
        // Raised from 300, so the closed line's recorded value, the timeout, is 9000.
        GameSdkManager.pingTimeOut = 9000;
        int closedPort;
        // Binds a free port and closes it at once, leaving a port on which connects are refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = closed.getLocalPort();
        }
        // Three lines share node 1 and the listener port, and the one line of node 2 uses the
        // closed port.
        JSONArray lines = new JSONArray()
                .put(line("1", node.getLocalPort()))
                .put(line("1", node.getLocalPort()))
                .put(line("1", node.getLocalPort()))
                .put(line("2", closedPort));
        AtomicReference<String> answer = new AtomicReference<>();

        // The result may arrive on another thread, so it is kept in an AtomicReference. An error
        // is stored too, prefixed with "error", so the later startsWith check shows its code.
        new MeasureNetworkSpeedImpl().measure(lines.toString(), new ResutCallBackListener() {
            @Override
            public void succes(String result) {
                answer.set(result);
            }

            @Override
            public void error(int code, String msg) {
                answer.set("error " + code);
            }
        });
        // Waits up to 15 s in real time, running the main looper between naps so that any work
        // posted to it, such as the callback, can run.
        long end = System.currentTimeMillis() + 15_000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        assertNotNull(answer.get());
        assertTrue(answer.get(), answer.get().startsWith("{"));
        JSONObject result = new JSONObject(answer.get());
        assertTrue(result.getDouble("bandwidth") > 0);
        JSONArray nodes = result.getJSONArray("nodeResult");
        // One entry per node, not per line: node 1's lines give a single result.
        assertEquals(2, nodes.length());
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject n = nodes.getJSONObject(i);
            // Node 1, connecting in 0 ms, records 8000, and node 2, refused, records the 9000
            // timeout.
            assertEquals(n.toString(), n.getString("nodeId").equals("1") ? 8000 : 9000, n.getInt("pingResult"));
        }
        assertEquals("two lines of the group, pingCount times each", 4, connects.get());
    }

    /**
     * Builds one line entry. lineAddr and linePort are where the connects go and nodeId groups
     * lines into a node, while the other fields only take text derived from the id.
     */
    private static JSONObject line(String nodeId, int port) throws Exception {
        return new JSONObject().put("type", "T" + nodeId).put("lineAddr", "127.0.0.1").put("lineId", "L" + nodeId)
                .put("linePort", port).put("nodeId", nodeId).put("provide", "p").put("nodeName", "node" + nodeId)
                .put("nodeAlias", "n" + nodeId).put("tag", "t");
    }
}
