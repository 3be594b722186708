package com.sytarix.hotfix_sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.obrevo.backend.BackendStandIn;
import com.obrevo.entities.Base64ModeEnum;
import com.obrevo.entities.EncryptModeEnum;
import com.obrevo.mobile.WLCGCore;
import com.obrevo.service.GameSdkManager;
import com.obrevo.utils.WLCGENCUtils;
import com.obrevo.utils.WLCGMD5Utils;
import com.sytarix.bridge.WLCGGame;
import com.sytarix.bridge.listener.WLCGGameListener;
import com.sytarix.bridge.listener.WLCGResultListener;
import com.sytarix.hotfix_sdk.HotFixApp;
import com.sytarix.hotfix_sdk.ShadowSurfaceViewWithSurface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * The example host (not a test; the test command does not run it): does the host app's part under
 * Robolectric, against the backend stand-in and the native core stand-in, and prints every answer
 * and callback it gets. Start it with
 * {@code mvn -q test -Dtest=ExampleHost -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
// GameActivity's inner classes (its decoder threads) are instrumented too, so that they read the
// same clock as GameActivity (the native core's shadow instruments GameActivity alone).
@Config(shadows = ShadowSurfaceViewWithSurface.class, instrumentedPackages = "com.obrevo.mobile.GameActivity")
public class ExampleHost {
    private static final String TENANT = "tenant-demo";

    @Test
    public void host() throws Exception {
        // GameActivity's frame callback reposts itself every frame; frames come on the clock.
        ShadowChoreographer.setPaused(true);
        // The device's H.264 decoder, listed and made as on a device (Robolectric has none by itself).
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.device.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build())
                .build());
        // Each input buffer is copied unchanged to the output, so frames pass through the decoder
        // without real decoding.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        BackendStandIn backend = new BackendStandIn(TENANT, "secret-demo").start();
        try {
            run(backend);
        } finally {
            backend.stop();
        }
    }

    private void run(BackendStandIn backend) throws Exception {
        print("backend stand-in on " + backend.url() + ", nodes on 127.0.0.1:" + backend.nodePort());
        // The host's settings for the config and collect hosts.
        GameSdkManager.tenantConfigUrl = backend.configUrl();
        GameSdkManager.tenantConfigBackupUrl = backend.configBackupUrl();
        GameSdkManager.dedicatedConfigUrl = backend.configUrl();
        GameSdkManager.dedicatedConfigBackupUrl = backend.configBackupUrl();
        GameSdkManager.srSoConfigUrl = backend.srSoConfigUrl();
        GameSdkManager.paasCollectUrl = backend.collectUrl();
        GameSdkManager.paasCollectDedicatedUrl = backend.collectUrl();

        // The cast holds only when Robolectric's application is HotFixApp.
        HotFixApp app = (HotFixApp) RuntimeEnvironment.getApplication();
        // An installed app has a native library folder (Robolectric leaves it unset).
        app.getApplicationInfo().nativeLibraryDir = new java.io.File(app.getFilesDir().getParentFile(), "lib").getAbsolutePath();
        WLCGGame game = app.getWLCGGame();
        print("plug-in " + app.getPluginName() + " " + app.getPluginVersion() + " (base " + app.getPluginBaseVersionCode()
                + "), game " + game.getClass().getSimpleName() + ", SDK " + game.getSDKVersion());

        String initData = backend.initData();
        print("init(null, app, \"" + TENANT + "\", <init data " + initData.length() + " chars>)");
        game.init(null, app, TENANT, initData);
        // Init fetches the node config, the ISP, and the super-resolution .so, white list and models.
        pump(15000, () -> !backend.requests("/sdk_api/getIsp").isEmpty() && srModelsFetched(backend));
        // A condition that is never true makes this a fixed 300 ms of pumping, so late responses
        // land before the requests are printed.
        pump(300, () -> false);
        printRequests(backend, "after init");

        // The host's game screen: an Activity with a FrameLayout for the game.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);

        // Set by either callback, success or error, so the wait ends on any answer.
        AtomicBoolean nodes = new AtomicBoolean();
        print("getNodeList");
        game.getNodeList(result("getNodeList", nodes));
        pump(15000, nodes::get);
        // Waits up to 0.5 s for the speed-test report that follows the node list.
        pump(500, () -> !backend.requests("/collect/mb/test_speed").isEmpty());
        print("TCP pings accepted by the stand-in nodes: " + backend.nodeConnections());

        AtomicBoolean bitrate = new AtomicBoolean();
        print("getBitrateConfig");
        game.getBitrateConfig(result("getBitrateConfig", bitrate));
        pump(5000, bitrate::get);
        print("getBizData -> " + game.getBizData());
        print("getExtData -> " + game.getExtData());
        print("getMediaCodecType -> " + game.getMediaCodecType());

        HostListener listener = new HostListener();
        String launch = launchJson(backend);
        print("startGame(activity, layout, 1, <launch JSON>, listener)");
        game.startGame(activity, layout, 1, launch, listener);
        // Waits for startGameScreen and the UDP connection; the surface is given only after that,
        // once the SDK's SurfaceView is in the layout.
        pump(15000, () -> listener.screen && game.isUDPConnected());
        // The window lays out the SDK's SurfaceView and its surface appears (Robolectric does not
        // do this by itself): the decoder starts and the stream plays.
        shadowOf((SurfaceView) layout.getChildAt(0)).getFakeSurfaceHolder()
                .emitSurfaceChanged(PixelFormat.RGBA_8888, 1280, 720);
        print("isUDPConnected -> " + game.isUDPConnected() + ", views in the layout: " + layout.getChildCount());
        WLCGCore core = WLCGCore.current();
        print("native core received: " + commands(core.commands()));
        // Waits until at least two statistics callbacks have arrived, up to 2.5 s.
        pump(2500, () -> listener.stats >= 2);

        // Cleared so that the inputs listed next are the two button events only.
        core.clearRecords();
        // The game-pad button A of pad 0, down then up, in the SDK's order (pad, key code, action).
        print("onGamePadButton(0, KEYCODE_BUTTON_A, 0) and (0, KEYCODE_BUTTON_A, 1)");
        game.onGamePadButton(0, KeyEvent.KEYCODE_BUTTON_A, 0);
        game.onGamePadButton(0, KeyEvent.KEYCODE_BUTTON_A, 1);
        for (WLCGCore.Input input : core.inputs()) {
            print("  native core decoded " + input);
        }

        byte[] data = "hello game".getBytes(StandardCharsets.UTF_8);
        print("sendDataToGame(\"hello game\", " + data.length + ")");
        game.sendDataToGame(data, data.length);
        // Ends once the core has recorded any callback, such as the BusinessDataConfirm for the
        // data just sent.
        pump(200, () -> !core.callbacks().isEmpty());
        for (WLCGCore.GameDataSent sent : core.dataSent()) {
            print("  native core got data #" + sent.index + ": \"" + new String(sent.data, StandardCharsets.UTF_8) + "\"");
        }
        // Only the confirmations are printed; callback[1] holds the index that was confirmed.
        for (String[] callback : core.callbacks()) {
            if ("BusinessDataConfirm".equals(callback[0])) {
                print("  native core confirmed data #" + callback[1]);
            }
        }

        core.clearRecords();
        print("setBitrate(4000), setFps(60) -> setBitrateByLevel(2) = " + setAll(game));
        print("  native core received: " + commands(core.commands()));
        // Four statistics callbacks in all means at least two more arrived after the bitrate
        // change.
        pump(1500, () -> listener.stats >= 4);

        core.clearRecords();
        print("openSuperResolution(true)");
        game.openSuperResolution(true);
        // A fixed 500 ms, since no callback signals that super resolution has opened.
        pump(500, () -> false);
        print("  native core received: " + commands(core.commands()));

        String messages = game.getMessageForGame();
        // Long answers are cut: a 500-character string prints its first 160 characters and then
        // "... (500 chars)".
        print("getMessageForGame -> " + (messages.length() > 160 ? messages.substring(0, 160) + "... (" + messages.length() + " chars)" : messages));

        core.clearRecords();
        print("exitGame()");
        game.exitGame();
        pump(500, () -> false);
        print("  native core received: " + commands(core.commands()));
        print("isUDPConnected -> " + game.isUDPConnected());
        printRequests(backend, "at the end");
        print("reports posted to /collect/mb/producer: " + reportCodes(backend));
    }

    /**
     * True once any model request is recorded; one is enough here.
     */
    private static boolean srModelsFetched(BackendStandIn backend) {
        for (BackendStandIn.Record record : backend.requests()) {
            if (record.path.startsWith("/config/sr/model/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only setBitrateByLevel returns a value; the results of the other two calls are not read.
     */
    private static String setAll(WLCGGame game) {
        game.setBitrate(4000);
        game.setFps(60);
        return game.setBitrateByLevel(2);
    }

    /** Runs the main looper on its clock, giving the SDK's threads real time, until done or timeout. */
    private static void pump(long timeoutMs, BooleanSupplier done) throws InterruptedException {
        // The do-while takes at least one step even when done is already true. Each step moves the
        // looper clock 10 ms but sleeps only 2 ms, so the clock runs ahead of real time.
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    private static String launchJson(BackendStandIn backend) throws Exception {
        JSONObject params = new JSONObject();
        params.put("c", "18");
        params.put("gsIp", "127.0.0.1");
        params.put("tcpPort", String.valueOf(backend.nodePort()));
        params.put("m", "token-demo");
        params.put("t", TENANT);
        params.put("u", "user-demo");
        params.put("g", "game-demo");
        params.put("n", "node-1");
        params.put("r", "record-demo");
        params.put("ext", "{\"vendors\":\"demo\"}");
        params.put("l", backend.collectUrl());
        params.put("sre", "1");
        params.put("srs", "1");
        String auth = WLCGENCUtils.encryptByAES(params.toString(), null, EncryptModeEnum.ONLY_AESKEY,
                Base64ModeEnum.DECRYPT_DATA_FROM_PAAS);
        return new JSONObject().put("auth", auth).put("verify", WLCGMD5Utils.md5(auth)).put("provide", "obrevo")
                .put("limitCode", "8000").toString();
    }

    /**
     * Either answer marks the call answered, so that a pump waiting on the flag ends on an error
     * as well as on a success.
     */
    private static WLCGResultListener result(String name, AtomicBoolean answered) {
        return new WLCGResultListener() {
            @Override
            public void succes(String result) {
                print("  " + name + " succes " + result);
                answered.set(true);
            }

            @Override
            public void error(int code, String message) {
                print("  " + name + " error " + code + " " + message);
                answered.set(true);
            }
        };
    }

    /**
     * Joins commands as name(args), leaving out null and empty arguments; a command with none
     * prints as its bare name. For example, {"ResizeTexture", "x", ""} gives "ResizeTexture(x)".
     */
    private static String commands(List<String[]> commands) {
        StringBuilder text = new StringBuilder();
        for (String[] command : commands) {
            text.append(text.length() == 0 ? "" : ", ").append(command[0]);
            StringBuilder args = new StringBuilder();
            for (int i = 1; i < command.length; i++) {
                if (command[i] != null && !command[i].isEmpty()) {
                    args.append(args.length() == 0 ? "" : ",").append(command[i]);
                }
            }
            if (args.length() > 0) {
                text.append('(').append(args).append(')');
            }
        }
        return text.toString();
    }

    private static void printRequests(BackendStandIn backend, String when) {
        StringBuilder text = new StringBuilder();
        for (BackendStandIn.Record record : backend.requests()) {
            text.append("\n    ").append(record.method).append(' ').append(record.path)
                    .append(record.accepted ? "" : " (refused)");
        }
        print("backend requests " + when + ":" + text);
    }

    /**
     * Takes "e" only from the first object of each posted array; a body that is not a JSON array,
     * or an empty array, adds " ?" instead.
     */
    private static String reportCodes(BackendStandIn backend) {
        StringBuilder codes = new StringBuilder();
        for (BackendStandIn.Record record : backend.requests("/collect/mb/producer")) {
            try {
                codes.append(codes.length() == 0 ? "" : " ")
                        .append(new org.json.JSONArray(record.body).getJSONObject(0).optString("e"));
            } catch (Exception e) {
                codes.append(" ?");
            }
        }
        return codes.toString();
    }

    private static void print(String line) {
        System.out.println("[host] " + line);
    }

    /** The host's game listener: prints each callback. */
    private static final class HostListener implements WLCGGameListener {
        /**
         * volatile so that pump's conditions on the test thread see values set by whichever thread
         * delivers the callbacks.
         */
        volatile boolean screen;
        volatile int stats;

        @Override public void startGameError(int code, String message, String extra) { print("  callback startGameError " + code + " " + message + " " + extra); }
        @Override public void startGameInfo(int code, String info) { print("  callback startGameInfo " + code + " " + info); }
        @Override public void startGameScreen() { screen = true; print("  callback startGameScreen"); }
        @Override public void showConfigView() { print("  callback showConfigView"); }
        @Override public void videoCodecError(String error) { print("  callback videoCodecError " + error); }
        @Override public void showGameStatisticsData(String data) { stats++; print("  callback showGameStatisticsData " + data); }
        @Override public void OnGamePadVibration(int index, int leftMotor, int rightMotor) { print("  callback OnGamePadVibration " + index + " " + leftMotor + " " + rightMotor); }
        @Override public void onGameData(byte[] data) { print("  callback onGameData " + Arrays.toString(data)); }
        @Override public void onCursorData(int cursorId, String cursorData, int length) { print("  callback onCursorData " + cursorId + " " + length); }
        @Override public void onCursorPos(int x, int y) { print("  callback onCursorPos " + x + "," + y); }
        @Override public void onServerMessage(String[] messages) { print("  callback onServerMessage " + Arrays.toString(messages)); }
    }
}
