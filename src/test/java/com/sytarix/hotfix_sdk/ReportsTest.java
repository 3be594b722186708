package com.sytarix.hotfix_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obrevo.backend.BackendStandIn;
import com.obrevo.service.SdkTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reports to the PaaS collect server (the stand-in), and what the SDK hands the host's
 * resend worker through LocalBroadcastManager ("receiver_action").
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSurfaceViewWithSurface.class)
public class ReportsTest {
    private StandInSession session;
    /**
     * Bundles are kept in delivery order, so an index from types() points at the matching bundle
     * here.
     */
    private final List<Bundle> worker = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            worker.add(intent.getExtras());
        }
    };

    @Before
    public void setUp() throws Exception {
        session = StandInSession.initialised();
        LocalBroadcastManager.getInstance(session.app).registerReceiver(receiver, new IntentFilter("receiver_action"));
    }

    @After
    public void tearDown() throws Exception {
        LocalBroadcastManager.getInstance(session.app).unregisterReceiver(receiver);
        session.stop();
    }

    @Test
    public void theHostsReportsArePostedSignedInPairs() throws Exception {
        session.game.reportToPaasInPlugin(7001, "from host");
        session.game.reportToPaasInPlugin2(new Integer[]{7002, 7003}, new String[]{"a", "b"});
        // Arrays of different lengths report nothing.
        session.game.reportToPaasInPlugin2(new Integer[]{7004, 7005}, new String[]{"c"});
        StandInSession.pump(15000, () -> codes().containsAll(Arrays.asList("7001", "7002", "7003")));
        // A short extra pump gives a wrongly sent 7004 or 7005 time to arrive before counting.
        StandInSession.pump(100, () -> false);

        List<JSONObject> host = new ArrayList<>();
        for (JSONObject report : session.reports()) {
            // The "700" prefix keeps only the host's test codes (7001 to 7009) and drops the SDK's
            // own reports.
            if (report.optString("e").startsWith("700")) {
                host.add(report);
            }
        }
        assertEquals(3, host.size());
        assertEquals("from host", find(host, "7001").getString("ms"));
        assertEquals("b", find(host, "7003").getString("ms"));
        assertEquals(SdkTestSupport.TENANT, find(host, "7001").getString("t"));
        for (BackendStandIn.Record record : session.backend.requests("/collect/mb/producer")) {
            assertTrue("the stand-in accepted the sign", record.accepted);
        }
        // When the collect server accepts everything, nothing is handed to the worker.
        assertTrue(worker.isEmpty());
    }

    @Test
    public void aReportTheCollectServerRefusesGoesToTheResendWorker() throws Exception {
        // Every /collect request now gets 503, so the post of 7006 fails and the report goes to
        // the worker.
        session.backend.setStatus("/collect", 503);

        session.game.reportToPaasInPlugin(7006, "lost");
        StandInSession.pump(15000, () -> !worker.isEmpty());

        assertEquals(1, worker.size());
        Bundle resend = worker.get(0);
        assertEquals(272, resend.getInt("receiver_type"));
        assertEquals("sdkInfo", resend.getString("worker_tag"));
        assertEquals(session.backend.collectUrl() + "/collect/mb/producer", resend.getString("report_url"));
        assertEquals(SdkTestSupport.TENANT, resend.getString("report_sign_param"));
        // report_message holds a JSON array of reports; here it holds the single failed one,
        // marked with rsd "1".
        JSONObject report = new JSONArray(resend.getString("report_message")).getJSONObject(0);
        assertEquals("7006", report.getString("e"));
        assertEquals("lost", report.getString("ms"));
        assertEquals("1", report.getString("rsd"));
    }

    @Test
    public void statisticsAreHeldByTheWorkerUntilTheDetailReportIsPosted() throws Exception {
        session.startGame(session.launchParams());
        // Polls until a bundle of type 288 arrives; the statistics are held there instead of being
        // posted.
        StandInSession.pump(15000, () -> types().contains(288));

        // indexOf picks the first type-288 bundle.
        Bundle held = worker.get(types().indexOf(288));
        assertEquals("record-h-holdSdkDetailInfo", held.getString("worker_tag"));
        JSONObject pending = new JSONArray(held.getString("report_message")).getJSONObject(0);
        assertEquals("1001", pending.getString("e"));
        assertTrue(new JSONArray(pending.getString("dt")).length() >= 1);
        // Passes if no codes are readable yet or none is 1001, i.e. the statistics were not posted
        // while the game ran.
        assertTrue(codes().isEmpty() || !codes().contains("1001"));

        session.game.exitGame();
        // Exit must do both: post 1001 and send a type-304 bundle to the worker.
        StandInSession.pump(15000, () -> codes().contains("1001") && types().contains(304));

        // Exit posts the held statistics itself and cancels the worker's copy.
        assertTrue(codes().contains("1001"));
        // lastIndexOf takes the most recent 304 bundle, the one sent by exit; its tag matches the
        // held bundle's tag.
        Bundle cancel = worker.get(types().lastIndexOf(304));
        assertEquals("record-h-holdSdkDetailInfo", cancel.getString("worker_tag"));
    }

    /**
     * Read failures give an empty list, so codes() can be polled before any report exists.
     */
    private List<String> codes() {
        try {
            return session.reportCodes();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    private List<Integer> types() {
        List<Integer> types = new ArrayList<>();
        // Iterates a copy so a bundle delivered during the loop does not disturb the iteration.
        for (Bundle bundle : new ArrayList<>(worker)) {
            types.add(bundle.getInt("receiver_type"));
        }
        return types;
    }

    /**
     * Throws AssertionError with the code, so a missing report fails the test with a clear message
     * instead of a NullPointerException.
     */
    private static JSONObject find(List<JSONObject> reports, String code) {
        for (JSONObject report : reports) {
            if (code.equals(report.optString("e"))) {
                return report;
            }
        }
        throw new AssertionError("no report " + code);
    }
}
