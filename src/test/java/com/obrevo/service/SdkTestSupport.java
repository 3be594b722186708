package com.obrevo.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obrevo.entities.Base64ModeEnum;
import com.obrevo.entities.EncryptModeEnum;
import com.obrevo.game.control.GameDelegate;
import com.obrevo.utils.WLCGENCUtils;
import com.obrevo.utils.WLCGMD5Utils;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Test set-up for the SDK layer without a backend: every backend URL setting points at a loopback
 * port where nothing listens (requests fail at once), and each test gets a fresh GameSdkManager,
 * since the singleton and its statics outlive a test within one Robolectric sandbox.
 */
public final class SdkTestSupport {
    public static final String TENANT = "tenant-c";
    public static final String SECRET = "secret-c";

    private SdkTestSupport() {
    }

    /** "http://127.0.0.1:port" of a port that was free a moment ago, so nothing answers there. */
    public static String closedLoopbackUrl() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /**
     * Points the backend URL settings at a closed loopback port, ends a game an earlier test left
     * running, and replaces the GameSdkManager singleton by a new one, with application set.
     */
    public static GameSdkManager freshManager(Application application) throws Exception {
        String url = closedLoopbackUrl();
        GameSdkManager.serverUrl = url;
        GameSdkManager.paasCollectUrl = url;
        GameSdkManager.paasCollectDedicatedUrl = url;
        GameSdkManager.dedicatedConfigUrl = url;
        GameSdkManager.dedicatedConfigBackupUrl = url;
        GameSdkManager.tenantConfigUrl = url;
        GameSdkManager.tenantConfigBackupUrl = url;
        GameSdkManager.srSoConfigUrl = url;
        GameSdkManager.broadbandUrl = url;
        GameSdkManager.broadbandUrlBackup = url;
        newGameActivity();
        Field instance = GameSdkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        GameSdkManager.application = application;
        GameSdkManager.gameDataList.clear();
        return GameSdkManager.getInstance();
    }

    /**
     * Ends any session of the process-wide GameActivity and drops it; the next use makes a new one.
     * A game left running keeps GameActivity's static decoder, which the next game would reuse.
     */
    public static void newGameActivity() throws Exception {
        Field gameActivity = GameDelegate.class.getDeclaredField("gameActivity");
        gameActivity.setAccessible(true);
        if (gameActivity.get(null) != null) {
            try {
                GameDelegate.exitGame(true);
            } catch (RuntimeException e) {
                // Its view may come from a test with another SurfaceView shadow; the session
                // state is cleared before the view is released.
            }
            idle(10);
        }
        Field instance = GameDelegate.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        gameActivity.set(null, null);
    }

    /**
     * Runs the main looper through the given milliseconds, 1 ms at a time: GameActivity's native
     * pump reposts itself every 1 ms, and with a paused Choreographer its frames follow the clock.
     * One long idleFor would stop early behind a layout traversal's sync barrier and starve the pump.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        for (long i = 0; i < millis; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
    }

    /** Launch parameters ("auth") of an H.264 game whose node is 127.0.0.1, port 1. */
    public static Map<String, String> launchParams() {
        Map<String, String> params = new HashMap<>();
        params.put("c", "18");
        params.put("gsIp", "127.0.0.1");
        params.put("tcpPort", "1");
        params.put("m", "token-c");
        params.put("t", TENANT);
        params.put("u", "user-c");
        return params;
    }

    /** Init data as the host's PaaS hands it over: Base64(AES) of the JSON, keyed by the tenant. */
    public static String initData(String key, String url) throws Exception {
        JSONObject data = new JSONObject();
        data.put("key", key);
        data.put("secret", SECRET);
        data.put("secretKey", "secret-key-c");
        data.put("url", url);
        return WLCGENCUtils.encryptByAES(data.toString(), TENANT, EncryptModeEnum.METHODKEY_AESKEY,
                Base64ModeEnum.DECRYPT_DATA_FROM_PAAS);
    }

    /** A launch JSON (startGame's sdkMsg) whose "auth" carries the given parameters. */
    public static String launchJson(Map<String, String> params, String provide) throws Exception {
        String auth = WLCGENCUtils.encryptByAES(new JSONObject(params).toString(), null,
                EncryptModeEnum.ONLY_AESKEY, Base64ModeEnum.DECRYPT_DATA_FROM_PAAS);
        JSONObject launch = new JSONObject();
        launch.put("auth", auth);
        launch.put("verify", WLCGMD5Utils.md5(auth));
        launch.put("provide", provide);
        return launch.toString();
    }
}
