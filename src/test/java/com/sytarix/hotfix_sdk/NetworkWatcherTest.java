package com.sytarix.hotfix_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obrevo.service.SdkTestSupport;
import com.sytarix.bridge.listener.WLCGResultListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The network watcher that init registers. A connectivity change fetches a node config that
 * init could not get; with only Wi-Fi left (mobile data lost) a running game is disconnected and
 * reconnects; unRegisterEvent stops it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSurfaceViewWithSurface.class)
public class NetworkWatcherTest {
    /**
     * Set inside each test because the tests start it differently (prepare plus init, or
     * initialised); tearDown calls stop on it, so a test that never assigns it fails there with
     * NullPointerException.
     */
    private StandInSession session;

    @After
    public void tearDown() throws Exception {
        session.stop();
    }

    /**
     * Only broadcasts the action through the app context; the shadow network state stays whatever
     * the test set beforehand.
     */
    private void connectivityChanges() {
        session.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void aConnectivityChangeFetchesTheMissingNodeConfig() throws Exception {
        session = StandInSession.prepare();
        session.backend.setStatus("/config", 503);
        session.init();
        // Waits until at least two failing config requests were made, then pumps 200 ms with a
        // never-true condition so late requests land and failed is a settled count.
        StandInSession.pump(15000, () -> session.nodeConfigRequests() >= 2);
        StandInSession.pump(200, () -> false);
        int failed = session.nodeConfigRequests();

        // Status 0 lets the next /config request succeed, which the successful getNodeList below
        // depends on.
        session.backend.setStatus("/config", 0);
        connectivityChanges();
        // Idling 2.9 s with the count unchanged shows the refetch is not sent at once after the
        // broadcast.
        SdkTestSupport.idle(2900);
        assertEquals(failed, session.nodeConfigRequests());
        StandInSession.pump(15000, () -> session.nodeConfigRequests() > failed);
        StandInSession.pump(200, () -> false);
        // Exactly one more request: the broadcast causes a single fetch, not repeated ones, once
        // the config is in.
        assertEquals(failed + 1, session.nodeConfigRequests());

        // The config is in: the node list is measured at once.
        List<String> answers = new ArrayList<>();
        session.game.getNodeList(new WLCGResultListener() {
            @Override public void succes(String result) { answers.add("succes"); }
            @Override public void error(int code, String message) { answers.add("error " + code); }
        });
        // pump returns as soon as either callback has fired; answers.get(0) then tells success
        // from an error code.
        StandInSession.pump(15000, () -> !answers.isEmpty());
        assertEquals("succes", answers.get(0));

    }

    @Test
    public void afterUnRegisterEventAConnectivityChangeFetchesNothing() throws Exception {
        session = StandInSession.prepare();
        session.backend.setStatus("/config", 503);
        session.init();
        StandInSession.pump(15000, () -> session.nodeConfigRequests() >= 2);
        StandInSession.pump(200, () -> false);
        int failed = session.nodeConfigRequests();

        // Unregistering before the broadcast is the point of the test; the 3.5 s idle plus 500 ms
        // pump is longer than the 2.9 s quiet window in the first test, so a delayed fetch would
        // have shown up.
        session.game.unRegisterEvent();
        session.backend.setStatus("/config", 0);
        connectivityChanges();
        SdkTestSupport.idle(3500);
        StandInSession.pump(500, () -> false);

        assertEquals(failed, session.nodeConfigRequests());
    }

    @Test
    public void losingMobileDataOnWifiDisconnectsTheGameWhichReconnects() throws Exception {
        session = StandInSession.initialised();
        session.startGame(session.launchParams());
        session.core.clearRecords();

        // The shadow lets the test set each network's state directly: Wi-Fi connected and active,
        // mobile disconnected.
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) session.app.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        connectivity.setActiveNetworkInfo(wifi);
        connectivityChanges();
        // The disconnect follows 3 s later; the reconnect 5 s after that.
        StandInSession.pump(15000, () -> session.listener.infos.contains(6105));
        assertTrue(session.listener.infos.toString(), session.listener.infos.contains(6105));
        StandInSession.pump(15000, () -> session.listener.infos.contains(6107));

        assertTrue(session.listener.infos.toString(), session.listener.infos.contains(6107));
        // The session's records were cleared after startGame, so this counts only the initClient
        // sent by the reconnect: exactly one.
        assertEquals(1, session.commands("initClient").size());
        assertTrue(session.listener.errors.isEmpty());
        // UDP may come up after info 6107, so it is polled before asserting.
        StandInSession.pump(15000, () -> session.game.isUDPConnected());
        assertTrue(session.game.isUDPConnected());
    }
}
