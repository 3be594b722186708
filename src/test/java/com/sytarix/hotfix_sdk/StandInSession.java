package com.sytarix.hotfix_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.obrevo.backend.BackendStandIn;
import com.obrevo.game.control.GameDelegate;
import com.obrevo.game.control.GameSdk;
import com.obrevo.mobile.GameActivity;
import com.obrevo.mobile.WLCGCore;
import com.obrevo.service.GameSdkManager;
import com.obrevo.service.SdkTestSupport;
import com.sytarix.hotfix_sdk.container.WLCGGameImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test set-up against the stand-ins: the backend stand-in with the SDK's backend settings pointed
 * at it, the SDK initialised through WLCGGameImpl, and on request a running game whose SurfaceView
 * has its surface (the test class needs {@code @Config(shadows = ShadowSurfaceViewWithSurface.class)}).
 */
final class StandInSession {
    final Application app;
    final BackendStandIn backend;
    final WLCGGameImpl game = new WLCGGameImpl();
    RecordingGameListener listener;
    FrameLayout layout;
    WLCGCore core;

    /** The backend settings as they were before this session pointed them at its stand-in. */
    private final String[] savedUrls = urls();

    private static String[] urls() {
        return new String[]{GameSdkManager.serverUrl, GameSdkManager.tenantConfigUrl, GameSdkManager.tenantConfigBackupUrl,
                GameSdkManager.dedicatedConfigUrl, GameSdkManager.dedicatedConfigBackupUrl, GameSdkManager.srSoConfigUrl,
                GameSdkManager.paasCollectUrl, GameSdkManager.paasCollectDedicatedUrl, GameSdkManager.broadbandUrl,
                GameSdkManager.broadbandUrlBackup};
    }

    private void restoreUrls() {
        GameSdkManager.serverUrl = savedUrls[0];
        GameSdkManager.tenantConfigUrl = savedUrls[1];
        GameSdkManager.tenantConfigBackupUrl = savedUrls[2];
        GameSdkManager.dedicatedConfigUrl = savedUrls[3];
        GameSdkManager.dedicatedConfigBackupUrl = savedUrls[4];
        GameSdkManager.srSoConfigUrl = savedUrls[5];
        GameSdkManager.paasCollectUrl = savedUrls[6];
        GameSdkManager.paasCollectDedicatedUrl = savedUrls[7];
        GameSdkManager.broadbandUrl = savedUrls[8];
        GameSdkManager.broadbandUrlBackup = savedUrls[9];
    }

    private StandInSession(Application app, BackendStandIn backend) {
        this.app = app;
        this.backend = backend;
    }

    /** Starts the backend stand-in and points the SDK's settings at it (the SDK is not initialised yet). */
    static StandInSession prepare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInSession session = new StandInSession(app, new BackendStandIn(SdkTestSupport.TENANT, SdkTestSupport.SECRET).start());
        BackendStandIn backend = session.backend;
        SdkTestSupport.freshManager(app);
        GameSdkManager.tenantConfigUrl = backend.configUrl();
        GameSdkManager.tenantConfigBackupUrl = backend.configBackupUrl();
        GameSdkManager.dedicatedConfigUrl = backend.configUrl();
        GameSdkManager.dedicatedConfigBackupUrl = backend.configBackupUrl();
        GameSdkManager.paasCollectUrl = backend.collectUrl();
        GameSdkManager.paasCollectDedicatedUrl = backend.collectUrl();
        GameSdkManager.useDefaultNodes = true;
        GameSdkManager.nodeSwitched = false;
        GameSdkManager.ispTag = "";
        GameSdkManager.ispEntity = null;
        GameSdkManager.limitCode = 0;
        // GameSdk keeps the preferences of the first Application it saw; each test has its own.
        GameSdk.settings = null;
        // The network watcher is a process-wide singleton; drop the one an earlier test's
        // application registered, so init registers it on this one.
        session.game.unRegisterEvent();
        return session;
    }

    /** prepare() and init with init data pointing at the stand-in; waits for the node config and ISP. */
    static StandInSession initialised() throws Exception {
        StandInSession session = prepare();
        session.init();
        return session;
    }

    void init() throws Exception {
        game.init(null, app, SdkTestSupport.TENANT, backend.initData());
        pump(15000, () -> nodeConfigRequests() > 0 && !backend.requests("/sdk_api/getIsp").isEmpty());
        pump(100, () -> false);
    }

    int nodeConfigRequests() {
        int count = 0;
        for (BackendStandIn.Record record : backend.requests()) {
            if (record.path.startsWith("/config/ping15") || record.path.startsWith("/config-ks/ping15")) {
                count++;
            }
        }
        return count;
    }

    /** The launch parameters ("auth") of a game on the stand-in nodes. */
    Map<String, String> launchParams() {
        Map<String, String> params = SdkTestSupport.launchParams();
        params.put("tcpPort", String.valueOf(backend.nodePort()));
        params.put("r", "record-h");
        params.put("g", "game-h");
        return params;
    }

    /** Starts a game with these parameters and waits until it streams into a surface. */
    void startGame(Map<String, String> params) throws Exception {
        startGame(SdkTestSupport.launchJson(params, "obrevo"));
    }

    void startGame(String launchJson) throws Exception {
        startGame(launchJson, null);
    }

    /**
     * Starts a game; afterStart runs right after startGame returns, before the connection is up.
     * A listener set beforehand is used, else a new RecordingGameListener.
     */
    void startGame(String launchJson, Runnable afterStart) throws Exception {
        // GameActivity's frame callback reposts itself every frame; frames then follow the clock.
        ShadowChoreographer.setPaused(true);
        // The device's H.264 decoder.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.device.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build())
                .build());
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new FrameLayout(activity);
        activity.setContentView(layout);
        if (listener == null) {
            listener = new RecordingGameListener();
        }
        game.startGame(activity, layout, 1, launchJson, listener);
        if (afterStart != null) {
            afterStart.run();
        }
        pump(15000, () -> listener.calls.contains("screen") && game.isUDPConnected());
        core = WLCGCore.current();
        // The window gives the SDK's SurfaceView its surface: the decoder starts.
        shadowOf((SurfaceView) layout.getChildAt(0)).getFakeSurfaceHolder()
                .emitSurfaceChanged(PixelFormat.RGBA_8888, 1280, 720);
        // The first frame is decoded (6090), or, with super resolution, the native decoder started.
        pump(15000, () -> listener.infos.contains(6090) || !core.commands("NDKMediaCodecStart").isEmpty());
    }

    /** Ends the game (if one runs) and the stand-in. */
    void stop() throws Exception {
        try {
            if (GameSdkManager.getInstance().gameAdapter != null) {
                game.exitGame();
                SdkTestSupport.idle(50);
            }
        } finally {
            game.unRegisterEvent();
            GameSdkManager.limitCode = 0;
            GameSdkManager.useDefaultNodes = true;
            GameSdkManager.nodeSwitched = false;
            GameSdkManager.ispTag = "";
            GameSdkManager.ispEntity = null;
            restoreUrls();
            backend.stop();
        }
        // Later tests get a GameActivity without this test's state (touch scale, input framing).
        SdkTestSupport.newGameActivity();
    }

    /** The GameActivity that the native core calls back (GameDelegate holds the only one). */
    static GameActivity gameActivity() throws Exception {
        GameDelegate.getInstance();
        Field field = GameDelegate.class.getDeclaredField("gameActivity");
        field.setAccessible(true);
        return (GameActivity) field.get(null);
    }

    /** The AndroidCmd records with this command, as "cmd(arg1,arg2,arg3)" with empty args left out. */
    List<String> commands(String command) {
        List<String> result = new ArrayList<>();
        for (String[] c : core.commands(command)) {
            StringBuilder text = new StringBuilder(c[0]).append('(');
            boolean first = true;
            for (int i = 1; i < c.length; i++) {
                if (c[i] != null && !c[i].isEmpty()) {
                    text.append(first ? "" : ",").append(c[i]);
                    first = false;
                }
            }
            result.add(text.append(')').toString());
        }
        return result;
    }

    /** The "e" codes of the reports the collect server received, in order. */
    List<String> reportCodes() throws Exception {
        List<String> codes = new ArrayList<>();
        for (JSONObject report : reports()) {
            codes.add(report.optString("e"));
        }
        return codes;
    }

    /** The reports the collect server received (/collect/mb/producer), in order. */
    List<JSONObject> reports() throws Exception {
        List<JSONObject> reports = new ArrayList<>();
        for (BackendStandIn.Record record : backend.requests("/collect/mb/producer")) {
            JSONArray array = new JSONArray(record.body);
            for (int i = 0; i < array.length(); i++) {
                reports.add(array.getJSONObject(i));
            }
        }
        return reports;
    }

    /**
     * Runs the main looper on its clock in 10 ms steps, giving the SDK's own threads (HTTP,
     * sockets, decoder) a little real time each step, until done or timeoutMs of real time.
     */
    static void pump(long timeoutMs, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

}
