/*
 * Drives a running game through WLCGGameImpl, with StandInSession providing the backend and the
 * native core. It then reads back what the core received: commands by name, decoded inputs, data
 * sends and callbacks. Each test starts from an initialised session, starts a game from launch
 * parameters or JSON, and usually clears the core's records so only its own calls count. Later
 * work is awaited with StandInSession.pump until a condition holds, or with SdkTestSupport.idle,
 * which steps the main looper millisecond by millisecond. Several tests also cover state across
 * games: the bitrate limit, the touch switch and the auto-reconnect switch that is read at start.
 */
package com.sytarix.hotfix_sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.obrevo.game.input.KeyCodeMap;
import com.obrevo.mobile.GameActivity;
import com.obrevo.mobile.WLCGCore;
import com.obrevo.mobile.entity.DecoderDowngradeEnum;
import com.obrevo.service.SdkTestSupport;
import com.sytarix.hotfix_sdk.container.WLCGGameImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Session callbacks, stream controls, input, the data channel and connection control: a game
 * running against the backend and native core stand-ins, driven through
 * WLCGGameImpl; what the native core received is read back decoded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSurfaceViewWithSurface.class)
public class GameSessionJobsTest {
    /**
     * Built fresh for each test and stopped in tearDown; game is its WLCGGameImpl.
     */
    private StandInSession session;
    private WLCGGameImpl game;

    @Before
    public void setUp() throws Exception {
        session = StandInSession.initialised();
        game = session.game;
    }

    @After
    public void tearDown() throws Exception {
        session.stop();
    }

    /** Records what the callbacks carry, besides their names. */
    private static final class DetailListener extends RecordingGameListener {
        /**
         * Payloads in arrival order; the super calls still record each callback's name in calls.
         */
        final List<String> details = new ArrayList<>();

        @Override public void onGameData(byte[] data) { super.onGameData(data); details.add("gameData " + new String(data, StandardCharsets.UTF_8)); }
        @Override public void onCursorData(int cursorId, String cursorData, int length) { super.onCursorData(cursorId, cursorData, length); details.add("cursorData " + cursorId + " " + cursorData + " " + length); }
        @Override public void OnGamePadVibration(int index, int leftMotor, int rightMotor) { super.OnGamePadVibration(index, leftMotor, rightMotor); details.add("vibration " + index + " " + leftMotor + " " + rightMotor); }
    }

    /** A device without a decoder for the stream's type. */
    @Implements(MediaCodec.class)
    public static class ShadowNoDecoder extends ShadowMediaCodec {
        @Implementation
        protected static MediaCodec createDecoderByType(String type) throws IOException {
            // Every decoder creation fails with the type in the message, which the host later sees
            // in the codecError text.
            throw new IOException("no decoder for " + type);
        }
    }

    @Test
    @Config(shadows = ShadowNoDecoder.class)
    public void theGamesCallbacksReachTheHost() throws Exception {
        DetailListener listener = new DetailListener();
        session.listener = listener;
        session.startGame(session.launchParams());
        // Waits until a statistics callback has arrived, so the game is running before the native
        // calls below.
        StandInSession.pump(15000, () -> listener.calls.contains("stats"));
        GameActivity nativeSide = StandInSession.gameActivity();

        // What the native core calls back with while the game runs.
        byte[] state = "state".getBytes(StandardCharsets.UTF_8);
        nativeSide.MsgFromGame(state, state.length);
        // A cursor show with image and length reaches the host as cursorId 1 with that image and
        // length.
        nativeSide.MsgFromCpp("OnCursorData", "show", "cursor-image", "12");
        nativeSide.MsgFromCpp("OnCursorPos", "10", "20", "");
        nativeSide.Vibration(1, 100, 200);
        nativeSide.MsgFromCpp("ServerMessage", "maintenance", "at 3", "");
        nativeSide.decoderDowngrade(DecoderDowngradeEnum.decode_first_frame_timeout, "video/avc", "no first frame");
        // L1 and SELECT held together on pad 0 ask for the config view.
        game.onGamePadButton(0, KeyEvent.KEYCODE_BUTTON_L1, 0);
        game.onGamePadButton(0, KeyEvent.KEYCODE_BUTTON_SELECT, 0);
        game.onGamePadButton(0, KeyEvent.KEYCODE_BUTTON_SELECT, 1);
        game.onGamePadButton(0, KeyEvent.KEYCODE_BUTTON_L1, 1);
        // 600 ms on the main looper lets the posted callbacks and the button combination be
        // handled.
        SdkTestSupport.idle(600);

        assertTrue(listener.calls.contains("stats"));
        // Exactly these three payloads, in the order sent.
        assertEquals(Arrays.asList("gameData state", "cursorData 1 cursor-image 12", "vibration 1 100 200"), listener.details);
        assertTrue(listener.calls.toString(), listener.calls.contains("cursorPos"));
        assertTrue(listener.calls.contains("serverMessage [maintenance, at 3, ]"));
        assertTrue(listener.calls.contains("configView"));
        assertTrue(listener.calls.contains("codecError video/avc java.io.IOException: no decoder for video/avc"));
        // An H.264 decoder that fails is reported to the host as 6095 (no lower codec to fall to).
        assertTrue(listener.infos.toString(), listener.infos.contains(6095));
        assertTrue(listener.errors.isEmpty());
        // Neither the callbacks nor the decoder failure dropped the connection.
        assertTrue(game.isUDPConnected());
    }

    @Test
    public void streamControlsReachTheNativeCore() throws Exception {
        session.startGame(session.launchParams());
        WLCGCore core = session.core;
        // Clears the start's commands so only the calls below are counted.
        core.clearRecords();

        // Level 1 returns its display name and sends 2500, the default SD rate.
        assertEquals("标清", game.setBitrateByLevel(1));
        game.setBitrate(3000);
        game.autoBitrateAdjust(2);
        game.setFps(45);
        game.setGameResolution(1280, 720);
        game.setAVLagThreshold(100);
        // The one-argument form sends 80 as the second value; the two-argument form sends both
        // values as given.
        game.setAVLagThreshold(120, 90);
        game.switchDataRetransmission(true);
        game.switchForwardErrorCorrection(false);
        game.setCursorMode(1);

        List<String> sent = new ArrayList<>();
        // Gathered command by command in this order, so the expected list follows these names
        // rather than the exact send order.
        for (String command : Arrays.asList("resetVideoBitrate", "autoBitrateAdjust", "SetFps", "SetGameResolution",
                "av_threshold", "switchDataRetransmission", "switchForwardErrorCorrection", "SetCursorMode")) {
            sent.addAll(session.commands(command));
        }
        assertEquals(Arrays.asList("resetVideoBitrate(2500)", "resetVideoBitrate(3000)", "autoBitrateAdjust(2)",
                "SetFps(45)", "SetGameResolution(1280,720)", "av_threshold(100,80)", "av_threshold(120,90)",
                "switchDataRetransmission(1)", "switchForwardErrorCorrection(0)", "SetCursorMode(1)"), sent);

        // 16:9 inside the 320x414 (portrait) game layout.
        game.setVideoScreen(1);
        SdkTestSupport.idle(20);
        // Read from the layout's first child after 20 ms of idling.
        ViewGroup.LayoutParams params = session.layout.getChildAt(0).getLayoutParams();
        assertEquals(225, params.width);
        assertEquals(414, params.height);

        // Only every second statistics sample goes to the host.
        game.setReceiveDateTime(session.app, 2);
        SdkTestSupport.idle(5);
        // Baselines taken after a short idle, so only samples from here on count.
        int samples = statisticsSamples(core);
        int forwarded = count(session.listener.calls, "stats");
        StandInSession.pump(15000, () -> statisticsSamples(core) >= samples + 4);
        SdkTestSupport.idle(5);
        // 4 new BandwidthAndFPS callbacks with an interval of 2 give exactly 2 forwarded stats
        // calls.
        assertEquals(4, statisticsSamples(core) - samples);
        assertEquals(2, count(session.listener.calls, "stats") - forwarded);
    }

    @Test
    public void aBitrateAboveTheLaunchLimitIsCappedToIt() throws Exception {
        // limitCode 3500 sits at the launch JSON's top level, beside auth.
        String launch = new JSONObject(SdkTestSupport.launchJson(session.launchParams(), "obrevo"))
                .put("limitCode", "3500").toString();
        session.startGame(launch);
        session.core.clearRecords();

        game.setBitrate(8000);
        game.setBitrate(2000);

        // 8000 is cut to the 3500 limit, while 2000 lies under it and goes through unchanged.
        assertEquals(Arrays.asList("resetVideoBitrate(3500)", "resetVideoBitrate(2000)"), session.commands("resetVideoBitrate"));

        // The next game's launch sets no limit.
        game.exitGame();
        session.listener = null;
        session.startGame(session.launchParams());
        session.core.clearRecords();
        game.setBitrate(8000);
        // With no limitCode in this launch, 8000 goes out as asked, so the limit did not outlive
        // its game.
        assertEquals(Arrays.asList("resetVideoBitrate(8000)"), session.commands("resetVideoBitrate"));
    }

    @Test
    public void eachInputMethodReachesTheNativeCore() throws Exception {
        session.startGame(session.launchParams());
        WLCGCore core = session.core;
        // The first framing (ProtoBufUtils, "Input"), then the new one (InputProtoSerializer, "InputV2").
        game.openNewInputMethod(false);
        // No button of pad 0 is held from before (the pads' state lives as long as the process).
        KeyCodeMap.padInfos[0].wButtons = 0;
        core.clearRecords();

        // 0 presses and 1 releases: A gives value 4096, then 0.
        game.onGamePadButton(0, KeyEvent.KEYCODE_BUTTON_A, 0);
        game.onGamePadButton(0, KeyEvent.KEYCODE_BUTTON_A, 1);
        // One axis call yields two inputs, 1027 with 1000 and 1028 with -2000.
        game.onGamePadAxis(0, 8199, 1000, -2000);
        game.onKeyBoardEvent(KeyEvent.KEYCODE_A, 0);
        game.onKeyBoardEvent(KeyEvent.KEYCODE_A, 1);
        // (100,50) becomes 400,86: 100×1280/320 = 400 and 50×720/414 ≈ 86.96, kept as 86.
        game.onCustomMouseEvent(1, 0, 100, 50);
        long now = SystemClock.uptimeMillis();
        game.onCustomTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // The sensor values come out as 80000 and 150000, each times 100000.
        game.setCustomSensorParameter(0.8, 1.5);
        // The new framing applies to the B press only; finally turns it off again, even on
        // failure, so no later test inherits it.
        game.openNewInputMethod(true);
        try {
            game.onGamePadButton(0, KeyEvent.KEYCODE_BUTTON_B, 0);
            game.onGamePadButton(0, KeyEvent.KEYCODE_BUTTON_B, 1);
        } finally {
            game.openNewInputMethod(false);
        }
        // 100 ms covers the 40 ms delayed release of A, which therefore arrives last.
        SdkTestSupport.idle(100);

        List<String> received = new ArrayList<>();
        for (WLCGCore.Input input : core.inputs()) {
            received.add(input.toString());
        }
        // Positions are scaled from the 320x414 view to the 1280x720 stream; key releases go 40 ms late.
        assertEquals(Arrays.asList(
                "Input: opDevice: 3 xinputUserIndex: 0 inputOp: 1024 value: 4096",
                "Input: opDevice: 3 xinputUserIndex: 0 inputOp: 1024 value: 0",
                "Input: opDevice: 3 xinputUserIndex: 0 inputOp: 1027 value: 1000",
                "Input: opDevice: 3 xinputUserIndex: 0 inputOp: 1028 value: -2000",
                "Input: opDevice: 1 xinputUserIndex: 0 inputOp: 65 inputState: OP_STATE_DOWN",
                "Input: opDevice: 2 xinputUserIndex: 0 inputOp: 516 inputState: OP_STATE_DEFAULT cursorPos { x: 400 y: 86 } mousePos { x: 400 y: 86 }",
                "Input: opDevice: 2 xinputUserIndex: 0 inputOp: 512 inputState: OP_STATE_DOWN cursorPos { x: 400 y: 86 } mousePos { x: 400 y: 86 }",
                "Input: opDevice: 16 xinputUserIndex: 0 inputOp: 0 value: 1 inputState: OP_STATE_DOWN cursorPos { x: 400 y: 86 }",
                "InputSensor: opDevice: 80 xinputUserIndex: 0 inputOp: 1163 value: 0 inputState: OP_STATE_DEFAULT cursorPos { x: 80000 y: 150000 }",
                "InputV2: opDevice: OP_MAPPING_DEV_XINPUT gamePad { userIndex: 0 wButtons: 8192 }",
                "InputV2: opDevice: OP_MAPPING_DEV_XINPUT gamePad { userIndex: 0 wButtons: 0 }",
                "Input: opDevice: 1 xinputUserIndex: 0 inputOp: 65 inputState: OP_STATE_UP"), received);
    }

    @Test
    public void touchesOnTheGameViewAreSentUnlessTheHostTurnedThemOffBeforeTheStart() throws Exception {
        // Touch is turned off before the start, which is when the setting is read.
        game.openTouchForSurfaceView(false);
        session.startGame(session.launchParams());
        session.core.clearRecords();
        long now = SystemClock.uptimeMillis();

        session.layout.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // A touch on the game view produces no input.
        assertTrue(session.core.inputs().isEmpty());

        // Turned on again, it applies from the next start.
        game.openTouchForSurfaceView(true);
        // Turned on mid-game, the setting still has no effect on this session.
        session.layout.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 50, 0));
        assertTrue(session.core.inputs().isEmpty());
        game.exitGame();
        session.listener = null;
        session.startGame(session.launchParams());
        session.core.clearRecords();
        session.layout.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // After a restart the same touch goes out as one opDevice 16 input.
        assertEquals(1, session.core.inputs().size());
        assertTrue(session.core.inputs().get(0).toString().startsWith("Input: opDevice: 16 "));
    }

    @Test
    public void dataSentBeforeTheConnectionGoesOutOnceItIsUpAndStopsWhenConfirmed() throws Exception {
        byte[] data = "early".getBytes(StandardCharsets.UTF_8);
        // The send runs during the start, before the connection is up, so the data must wait and
        // go out later.
        session.startGame(SdkTestSupport.launchJson(session.launchParams(), "obrevo"),
                () -> game.sendDataToGame(data, data.length));
        WLCGCore core = session.core;
        StandInSession.pump(15000, () -> confirmed(core, 1));
        // The resend timer runs every 2 s; a confirmed entry is not sent again.
        SdkTestSupport.idle(4500);

        // Exactly one send in all: the resend ticks within those 4.5 s add none after the
        // confirmation.
        assertEquals(1, core.dataSent().size());
        WLCGCore.GameDataSent sent = core.dataSent().get(0);
        assertArrayEquals(data, sent.data);
        assertTrue(confirmed(core, 1));
    }

    @Test
    public void messagesAndClipboardReachTheGameAndOversizedDataEndsTheSession() throws Exception {
        session.startGame(session.launchParams());
        WLCGCore core = session.core;
        core.clearRecords();

        game.sendMSGToGame("hello");
        game.sendStrToClipboard("clip");
        // A length of 2,000,000 on a 16-byte array is refused: nothing is sent, error 6121 follows
        // and the connection drops.
        game.sendDataToGame(new byte[16], 2_000_000);
        SdkTestSupport.idle(20);

        assertEquals(Arrays.asList("hello"), core.strings());
        assertEquals(Arrays.asList("ClipBoard(clip)"), session.commands("ClipBoard"));
        assertTrue(core.dataSent().isEmpty());
        assertEquals(Arrays.asList(6121), session.listener.errors);
        assertFalse(game.isUDPConnected());
        // The backend receives 6133 and 6121 only later, so both are polled for.
        StandInSession.pump(15000, () -> reported("6133") && reported("6121"));
        assertTrue(reported("6133"));
        assertTrue(reported("6121"));
    }

    @Test
    public void reconnectServerConnectsAgainAfterAnIspQuery() throws Exception {
        session.startGame(session.launchParams());
        // The getIsp count before the reconnect, used as the baseline.
        int ispQueries = session.backend.requests("/sdk_api/getIsp").size();
        session.core.clearRecords();

        game.reconnectServer();
        // calls holds every 6042 since the start, so 2 means the start's plus the reconnect's.
        StandInSession.pump(15000, () -> count(session.listener.calls, "info 6042") == 2 && game.isUDPConnected());

        assertEquals(ispQueries + 1, session.backend.requests("/sdk_api/getIsp").size());
        // Exactly one new initClient after the clear.
        assertEquals(1, session.commands("initClient").size());
        assertEquals(2, count(session.listener.calls, "info 6042"));
        assertTrue(game.isUDPConnected());
        assertTrue(session.listener.errors.isEmpty());
    }

    @Test
    public void choosingAnOperatorMovesTheGameToItsLine() throws Exception {
        Map<String, String> params = session.launchParams();
        params.put("gsIp", new JSONArray()
                .put(new JSONObject().put("lineIp", "127.0.0.1").put("type", "T1"))
                .put(new JSONObject().put("lineIp", "127.0.0.2").put("type", "T2")).toString());
        // Auto-reconnect stays on, as by default: the switch's disconnect is no lost connection.
        session.startGame(params);
        session.core.clearRecords();

        game.customOperatorForType("T2");
        StandInSession.pump(15000, () -> count(session.listener.calls, "info 6042") == 2 && game.isUDPConnected());

        List<String[]> connects = session.core.commands("initClient");
        assertEquals(1, connects.size());
        // The single new connect names T2's address.
        assertEquals("127.0.0.2", connects.get(0)[1]);
        assertFalse(session.listener.infos.contains(6105));
        assertTrue(session.listener.errors.isEmpty());
    }

    @Test
    public void withAutoReconnectOffALostConnectionEndsTheGameWith6075() throws Exception {
        // Read when the game starts.
        game.openAutoReconnectServer(false);
        session.startGame(session.launchParams());

        // The native side reports a lost connection.
        StandInSession.gameActivity().MsgFromCpp("onDisconnect", "", "", "");
        StandInSession.pump(15000, () -> !session.listener.errors.isEmpty());
        // 5.5 s more of idling show that no further error and no 6105 info follow.
        SdkTestSupport.idle(5500);

        assertEquals(Arrays.asList(6075), session.listener.errors);
        assertFalse(session.listener.infos.contains(6105));
        assertFalse(game.isUDPConnected());
    }

    /**
     * Any failure while reading the reports counts as not yet reported, so a polling condition
     * keeps going instead of throwing.
     */
    private boolean reported(String code) {
        try {
            return session.reportCodes().contains(code);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True once at least count BusinessDataConfirm callbacks are in the core's records.
     */
    private static boolean confirmed(WLCGCore core, int count) {
        int confirmations = 0;
        for (String[] callback : core.callbacks()) {
            if ("BusinessDataConfirm".equals(callback[0])) {
                confirmations++;
            }
        }
        return confirmations >= count;
    }

    /**
     * Number of BandwidthAndFPS callbacks, one per statistics sample.
     */
    private static int statisticsSamples(WLCGCore core) {
        int samples = 0;
        for (String[] callback : core.callbacks()) {
            if ("BandwidthAndFPS".equals(callback[0])) {
                samples++;
            }
        }
        return samples;
    }

    private static int count(List<String> calls, String call) {
        int n = 0;
        // Iterates a copy, so calls added during the loop do not disturb it.
        for (String c : new ArrayList<>(calls)) {
            if (c.equals(call)) {
                n++;
            }
        }
        return n;
    }
}
