/*
 * Runs GetBandWidthImpl's bandwidth download against a local HTTP server, checking both a very
 * fast download and the switch to the backup URL on a second test. setUp points GameSdkManager's
 * static broadband, backup and collect URLs at the server, keeping the old values for tearDown to
 * restore. Any path under /speed/ answers with 100 bytes, and /collect/mb/producer queues each
 * posted report body for the test to poll.
 */
package com.obrevo.protocol.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obrevo.entities.BandWidthEntity;
import com.obrevo.service.GameSdkManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The bandwidth download of the node speed test. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GetBandWidthImplTest {

    private HttpServer server;
    private String base;
    /**
     * Report bodies arrive on the server's own thread, so a blocking queue lets the test wait for
     * them with a timeout.
     */
    private final LinkedBlockingQueue<String> posted = new LinkedBlockingQueue<>();
    private String savedUrl;
    private String savedBackupUrl;
    private String savedCollectUrl;

    @Before
    public void setUp() throws Exception {
        // Calling getInstance first makes sure the manager class has been initialised before its
        // static fields are read and replaced.
        GameSdkManager.getInstance();
        GameSdkManager.application = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/speed/", exchange -> {
            byte[] body = new byte[100];
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/collect/mb/producer", exchange -> {
            posted.add(read(exchange.getRequestBody()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The static URLs are shared across tests, so they are saved here and put back in
        // tearDown.
        savedUrl = GameSdkManager.broadbandUrl;
        savedBackupUrl = GameSdkManager.broadbandUrlBackup;
        savedCollectUrl = GameSdkManager.paasCollectUrl;
        GameSdkManager.broadbandUrl = base + "/speed/main";
        GameSdkManager.broadbandUrlBackup = base + "/speed/backup";
        GameSdkManager.paasCollectUrl = base;
    }

    @After
    public void tearDown() {
        GameSdkManager.broadbandUrl = savedUrl;
        GameSdkManager.broadbandUrlBackup = savedBackupUrl;
        GameSdkManager.paasCollectUrl = savedCollectUrl;
        server.stop(0);
    }

    /**
     * A body read within the same millisecond used to divide by zero and come out as error -1201
     * with bandwidth 0. With GetBandWidthImpl instrumented, its clock is Robolectric's paused one,
     * so every download takes 0 ms.
     */
    @Test
    @Config(instrumentedPackages = "com.obrevo.protocol.impl.GetBandWidthImpl")
    public void aDownloadFasterThanOneMillisecondGivesABandwidth() {
        // Main and backup point at the same URL, so the download hits the server whichever of the
        // two is used.
        GameSdkManager.broadbandUrlBackup = GameSdkManager.broadbandUrl;

        BandWidthEntity entity = new GetBandWidthImpl().getBandwidth();

        // The entity's message is the assertion text, so a failure shows why the code was not 200.
        assertEquals(entity.getMsg(), 200, entity.getErrorCode());
        assertTrue(String.valueOf(entity.getBandWidth()), entity.getBandWidth() > 0);
    }

    @Test
    public void aSecondTestWithinTheIntervalSwitchesToTheOtherCdnAndReports6127() throws Exception {
        GetBandWidthImpl bandWidth = new GetBandWidthImpl();
        // The first call sets up the earlier test that the second call falls within.
        bandWidth.getBandwidth();

        BandWidthEntity second = bandWidth.getBandwidth();

        // The second download is expected on the backup URL, and a report containing e 6127 and
        // lastCdnUrl must reach the collect endpoint within 10 seconds.
        assertEquals(base + "/speed/backup", second.getUrl());
        String body = posted.poll(10, TimeUnit.SECONDS);
        assertNotNull("no report 6127 posted", body);
        assertTrue(body, body.contains("\"e\":\"6127\""));
        assertTrue(body, body.contains("lastCdnUrl"));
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
