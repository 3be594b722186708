/*
 * Runs SDK init in both entry forms, WLCGGameImpl.init and ObrevoSdk.init, against backend URLs
 * where nothing listens. It checks the server URL, credentials and flags that init leaves in
 * GameSdkManager's statics and fields. setUp gives each test a fresh manager and resets the node
 * flags that outlive a test. Init data comes from SdkTestSupport.initData, sealed with the tenant
 * key. The node-config tests also seed an encrypted cached config and wait for the asynchronous
 * init to set isInit.
 */
package com.obrevo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.obrevo.entities.Base64ModeEnum;
import com.obrevo.entities.EncryptModeEnum;
import com.obrevo.mobile.entity.MyUser;
import com.obrevo.utils.WLCGENCUtils;
import com.sytarix.bridge.listener.WLCGResultListener;
import com.sytarix.hotfix_sdk.container.WLCGGameImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Init (both forms) without a backend. */
@RunWith(RobolectricTestRunner.class)
public class ObrevoSdkInitTest {
    /**
     * One node line as a JSON array string; the cached-config tests expect init to store it
     * unchanged.
     */
    private static final String LINES =
            "[{\"type\":\"T1\",\"lineAddr\":\"127.0.0.1\",\"lineId\":\"1\",\"linePort\":1,\"nodeId\":\"n1\"}]";
    private Application app;
    private GameSdkManager manager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        manager = SdkTestSupport.freshManager(app);
        // Process-wide node flags reset, since an earlier test in the sandbox may have changed
        // them.
        GameSdkManager.useDefaultNodes = true;
        GameSdkManager.nodeSwitched = false;
        GameSdkManager.ispTag = "";
    }

    @Test
    public void initTakesTheServerFromTheInitDataAndRunsOnce() throws Exception {
        String url = SdkTestSupport.closedLoopbackUrl();

        new WLCGGameImpl().init(app, SdkTestSupport.TENANT, SdkTestSupport.initData("key-" + SdkTestSupport.TENANT, url));

        // Init succeeds at once and takes the server URL, tenant and secret from the init data.
        assertTrue(manager.initSucceeded);
        assertEquals(url, GameSdkManager.serverUrl);
        assertEquals(SdkTestSupport.TENANT, MyUser.getInstances().getTenantKey());
        assertEquals(SdkTestSupport.SECRET, MyUser.getInstances().getSecret());
        assertNotNull(manager.userModel);

        // A second init, this time with a channel URL, changes nothing: serverUrl keeps the first
        // init's URL.
        ObrevoSdk.init("http://127.0.0.1:1", app, SdkTestSupport.TENANT, SdkTestSupport.initData(SdkTestSupport.TENANT, url));
        assertEquals(url, GameSdkManager.serverUrl);
    }

    @Test
    public void aChannelUrlReplacesTheInitDataUrlAndItsMarkerSwitchesTheCollectServer() throws Exception {
        String collect = SdkTestSupport.closedLoopbackUrl() + "/dedicated";
        // The dedicated collect URL is seeded and the flag cleared, so both assertions show what
        // init changed.
        GameSdkManager.paasCollectDedicatedUrl = collect;
        GameSdkManager.isDedicatedServer = false;
        // A channel URL whose last path segment is the marker that switches the collect server.
        String channel = SdkTestSupport.closedLoopbackUrl() + "/mihoyo";

        // The channel URL wins over the URL inside the init data.
        new WLCGGameImpl().init(channel, app, SdkTestSupport.TENANT,
                SdkTestSupport.initData(SdkTestSupport.TENANT, SdkTestSupport.closedLoopbackUrl()));

        assertEquals(channel, GameSdkManager.serverUrl);
        assertEquals(collect, GameSdkManager.paasCollectUrl);
        assertTrue(GameSdkManager.isDedicatedServer);
    }

    @Test
    public void initDataForAnotherTenantLeavesTheSdkUninitialisedUntilAnInitWithMatchingData() throws Exception {
        // Init data whose key names another tenant, so init fails.
        new WLCGGameImpl().init(null, app, SdkTestSupport.TENANT,
                SdkTestSupport.initData("another-tenant", SdkTestSupport.closedLoopbackUrl()));

        final List<String> answers = new ArrayList<>();
        // Before a successful init, the call answers exactly once, with error 6108, without
        // reaching the backend.
        new WLCGGameImpl().getNodeList(new WLCGResultListener() {
            @Override public void succes(String result) { answers.add("succes " + result); }
            @Override public void error(int code, String message) { answers.add("error " + code); }
        });

        assertFalse(manager.initSucceeded);
        assertEquals(1, answers.size());
        assertEquals("error 6108", answers.get(0));

        // A failed init does not block a later one with matching data.
        new WLCGGameImpl().init(null, app, SdkTestSupport.TENANT,
                SdkTestSupport.initData(SdkTestSupport.TENANT, SdkTestSupport.closedLoopbackUrl()));
        assertTrue(manager.initSucceeded);
        assertEquals(SdkTestSupport.SECRET, MyUser.getInstances().getSecret());
    }

    @Test
    public void whenTheNodeConfigCannotBeFetchedTheCachedOneIsUsed() throws Exception {
        // Threads and timeout given as strings next to the lines; the following test drops both.
        JSONObject config = new JSONObject().put("threads", "10").put("timeOut", "500").put("lines", LINES);

        initWithCachedNodeConfig(config);

        assertTrue(manager.isInit);
        assertEquals(LINES, manager.settingsPrefs.getString("wlcg_node_list", null));
    }

    @Test
    public void aNodeConfigWithoutThreadsOrTimeOutIsStillTaken() throws Exception {
        initWithCachedNodeConfig(new JSONObject().put("lines", LINES));

        assertTrue(manager.isInit);
        assertEquals(LINES, manager.settingsPrefs.getString("wlcg_node_list", null));
    }

    private void initWithCachedNodeConfig(JSONObject config) throws Exception {
        // The cache is sealed with the tenant key in METHODKEY_AESKEY_MD5 mode and written with
        // commit, so it is stored before init reads it.
        String cached = WLCGENCUtils.encryptByAES(config.toString(), SdkTestSupport.TENANT,
                EncryptModeEnum.METHODKEY_AESKEY_MD5, Base64ModeEnum.DECRYPT_DATA_FROM_PAAS);
        app.getSharedPreferences("wlcg_sdk_setting", Context.MODE_PRIVATE).edit()
                .putString("nodeList_parames", cached).commit();

        ObrevoSdk.init(null, app, SdkTestSupport.TENANT,
                SdkTestSupport.initData(SdkTestSupport.TENANT, SdkTestSupport.closedLoopbackUrl()));
        // Waits up to 4 s (200 rounds of 20 ms) while idling the main looper, since the failed
        // fetch and the fallback to the cache finish asynchronously.
        for (int i = 0; i < 200 && !manager.isInit; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
