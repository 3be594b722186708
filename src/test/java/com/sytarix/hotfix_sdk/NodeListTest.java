package com.sytarix.hotfix_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obrevo.backend.BackendStandIn;
import com.obrevo.entities.Base64ModeEnum;
import com.obrevo.entities.EncryptModeEnum;
import com.obrevo.service.SdkTestSupport;
import com.obrevo.utils.WLCGENCUtils;
import com.sytarix.bridge.listener.WLCGResultListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The node list, measured against the stand-in nodes and bandwidth file, and its failures. */
@RunWith(RobolectricTestRunner.class)
public class NodeListTest {
    private StandInSession session;
    /**
     * JUnit makes a new test instance per test method, so answers starts empty in each test.
     */
    private final List<String> answers = new ArrayList<>();
    private final WLCGResultListener listener = new WLCGResultListener() {
        @Override public void succes(String result) { answers.add(result); }
        @Override public void error(int code, String message) { answers.add("error " + code); }
    };

    @After
    public void tearDown() throws Exception {
        session.stop();
    }

    @Test
    public void theNodesArePingedAndMeasuredAndTheSpeedTestIsReported() throws Exception {
        session = StandInSession.initialised();

        session.game.getNodeList(listener);
        StandInSession.pump(15000, () -> !answers.isEmpty());
        // The speed-test post can arrive after the listener has answered, so it is awaited
        // separately before asserting.
        StandInSession.pump(15000, () -> !session.backend.requests("/collect/mb/test_speed").isEmpty());

        // Exactly one answer: the listener is called once per getNodeList call.
        assertEquals(answers.toString(), 1, answers.size());
        JSONObject result = new JSONObject(answers.get(0));
        assertTrue(result.getDouble("bandwidth") > 0);
        // The ISP answered tag "t1", so only the t1 lines (T1 and T2 of node-1) are measured.
        JSONArray nodes = result.getJSONArray("nodeResult");
        // Each entry is lineId plus type, e.g. lineId "1" with type "T1" gives "1T1"; comparing
        // sets means the result must cover exactly those two lines.
        Set<String> lines = new HashSet<>();
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            lines.add(node.getString("lineId") + node.getString("type"));
            assertEquals("node-1", node.getString("nodeId"));
            assertTrue(node.getInt("pingResult") >= 0);
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("1T1", "2T2")), lines);
        assertTrue(session.backend.nodeConnections() >= 2);

        List<BackendStandIn.Record> speed = session.backend.requests("/collect/mb/test_speed");
        assertEquals(1, speed.size());
        assertTrue(speed.get(0).accepted);
        JSONObject report = new JSONObject(speed.get(0).body);
        // The posted bw matches the bandwidth handed to the listener, within 0.001.
        assertEquals(result.getDouble("bandwidth"), report.getDouble("bw"), 0.001);
        // The speed test's uuid is the one the host hands its scheduler in getBizData.
        assertEquals(new JSONObject(session.game.getBizData()).getString("uuid"), report.getString("uuid"));
        StandInSession.pump(15000, () -> reported("6132"));
        assertTrue(reported("6132"));
    }

    @Test
    public void aNodeConfigWithoutLinesAnswers6018() throws Exception {
        session = StandInSession.prepare();
        // The config host is down; the config cached by an earlier run lists no lines.
        session.backend.setStatus("/config", 503);
        // The cached config has threads and timeOut but no lines; it is encrypted with the tenant
        // key and written under the "nodeList_parames" preference before init, so init can fall
        // back to it when /config fails.
        JSONObject config = new JSONObject().put("threads", "10").put("timeOut", "500");
        session.app.getSharedPreferences("wlcg_sdk_setting", Context.MODE_PRIVATE).edit()
                .putString("nodeList_parames", WLCGENCUtils.encryptByAES(config.toString(), SdkTestSupport.TENANT,
                        EncryptModeEnum.METHODKEY_AESKEY_MD5, Base64ModeEnum.DECRYPT_DATA_FROM_PAAS)).commit();
        session.init();
        StandInSession.pump(15000, () -> session.nodeConfigRequests() >= 2);
        StandInSession.pump(200, () -> false);

        session.game.getNodeList(listener);
        StandInSession.pump(15000, () -> !answers.isEmpty());

        assertEquals(java.util.Collections.singletonList("error 6018"), answers);
        // No node was contacted, so the 6018 answer comes before any measuring.
        assertEquals(0, session.backend.nodeConnections());
    }

    @Test
    public void withoutANodeConfigTheNodeListAnswers6116AfterSixSeconds() throws Exception {
        session = StandInSession.prepare();
        session.backend.setStatus("/config", 503);
        session.init();
        // Unlike the other tests there is no 200 ms settling pump; the timing below starts right
        // after init's failed fetches.
        StandInSession.pump(15000, () -> session.nodeConfigRequests() >= 2);

        session.game.getNodeList(listener);
        // No answer after 5.9 s but one afterwards: the 6116 error is held back until about six
        // seconds have passed.
        SdkTestSupport.idle(5900);
        assertTrue(answers.toString(), answers.isEmpty());
        StandInSession.pump(15000, () -> !answers.isEmpty());

        assertEquals(java.util.Collections.singletonList("error 6116"), answers);
        StandInSession.pump(15000, () -> reported("6116"));
        assertTrue(reported("6116"));
        // A failed node list posts no speed test.
        assertFalse(session.backend.requests("/collect/mb/test_speed").size() > 0);
    }

    /**
     * A failure to read the report codes counts as not reported, so a pump condition keeps polling
     * instead of throwing.
     */
    private boolean reported(String code) {
        try {
            return session.reportCodes().contains(code);
        } catch (Exception e) {
            return false;
        }
    }
}
