/*
 * Builds a window with a 640x360 SurfaceView placed at (200, 100), takes the static GameActivity
 * that GameDelegate holds along with its recording WLCGCore, and drives sessions through
 * GameDelegate calls. The tests read the core's recorded commands and inputs and the codes a
 * recording listener got. They cover connect and auth, a missing token, touch position, the report
 * after repeated input-buffer errors, the HEVC decoder's csd-0 and the IRAP test of isFrame. Each
 * test ends with exitGame, so the next one starts with no session.
 */
package com.obrevo.mobile;

import static com.obrevo.service.SdkTestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.obrevo.game.control.GameDelegate;
import com.obrevo.mobile.entity.Inputv2;
import com.obrevo.mobile.game.GameListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * GameActivity driven through GameDelegate against the WLCGCore stand-in, and the faults
 * mended in GameActivity (touch bounds, HEVC parameter sets, buffer-error count, start-code scan).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GameActivitySessionTest {

    private Activity activity;
    private SurfaceView surfaceView;
    private GameActivity game;
    private WLCGCore core;
    /**
     * One listener per test, which startSession and the tests pass to initSurfaceView.
     */
    private final Listener listener = new Listener();

    @Before
    public void setUp() throws Exception {
        // Choreographer frames then come only as the clock moves.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        surfaceView = new TestSurfaceView(activity);
        // The view sits away from the window's top-left corner.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(640, 360);
        params.leftMargin = 200;
        params.topMargin = 100;
        layout.addView(surfaceView, params);
        // Lets the layout pass run, so the view's margins are applied before any touch is mapped.
        idle(50);

        GameDelegate.getInstance();
        Field field = GameDelegate.class.getDeclaredField("gameActivity");
        field.setAccessible(true);
        // The static gameActivity field is read by reflection, after getInstance has been called
        // for its side effect.
        game = (GameActivity) field.get(null);
        core = ((ShadowGameActivity) Shadow.extract(game)).getCore();
    }

    @After
    public void tearDown() {
        // Ends whatever session a test left open, including in the tests that never connected.
        GameDelegate.exitGame(true);
        idle(0);
    }

    @Test
    public void connectAuthenticatesWithCodecAndUserAndReachesTheGameScreen() {
        startSession(18);

        // Each command record is a string array with the command name first, so [1] is its first
        // argument: codec 18 gives "1" here, and the port is recorded as the text "7000".
        assertEquals("1", core.commands("initMediaCodecType").get(0)[1]);
        String[] initClient = core.commands("initClient").get(0);
        assertEquals("127.0.0.1", initClient[1]);
        assertEquals("7000", initClient[2]);
        assertArrayEquals(new String[]{"AuthEx", "token-1", "18", "uid-1"}, core.commands("AuthEx").get(0));
        // 6042 has to arrive, and it has to arrive before 6080.
        assertTrue(listener.infos.toString(), listener.infos.indexOf(6042) >= 0
                && listener.infos.indexOf(6042) < listener.infos.indexOf(6080));
        assertEquals(1, listener.screens);

        // The connect and auth timeouts (5 s each) stay silent once both have answered.
        idle(6000);
        // 6000 ms is past the 5000 passed to connectServer, so a timeout still armed would have
        // added an error.
        assertTrue(listener.errors.toString(), listener.errors.isEmpty());
    }

    @Test
    public void connectWithoutTokenFailsBeforeReachingTheCore() {
        GameDelegate.initSurfaceView(activity.getApplication(), activity, surfaceView, 18, listener);
        core.clearRecords();

        // The token argument is empty while the user id is given.
        GameDelegate.connectServer("127.0.0.1", 7000, 0, "", "uid-1", 18, 5000);
        idle(600);

        assertEquals(1, listener.errors.size());
        assertEquals(6041, (int) listener.errors.get(0));
        assertTrue(core.commands("initClient").isEmpty());
    }

    @Test
    public void touchNearTheViewsTopLeftReachesTheGame() {
        startSession(18);
        GameDelegate.openNewInputMethod(true);
        // Server video as large as the view: touch scale 1.
        GameActivity.m_GameInfo.serverVideoWidth = 640;
        GameActivity.m_GameInfo.serverVideoHeight = 360;

        // (10, 20) is inside the view, whose on-screen position is (200, 100).
        GameDelegate.onCustomTouchEvent(touch(10f, 20f));
        Inputv2.OneInputOPData.TouchPoint point = lastTouchPoint();
        // The point keeps the event's own (10, 20), so the view's on-screen offset of (200, 100)
        // is not applied to it.
        assertEquals(10, point.getX());
        assertEquals(20, point.getY());
        assertEquals(Inputv2.OneInputOPData.ToucAction.ACTION_DOWN, point.getFlags());

        // Right of the view the touch is still out of bounds.
        GameDelegate.onCustomTouchEvent(touch(700f, 20f));
        // 700 lies past the view's width of 640, and the point goes out with x -1.
        assertEquals(-1, lastTouchPoint().getX());
    }

    @Test
    public void hevcDowngradeReportsHowManyBufferErrorsLedToIt() throws Exception {
        startSession(21);
        // reportInputBufferError is private and is reached by reflection, as is CodecException's
        // constructor that takes two ints and a message.
        Method report = GameActivity.class.getDeclaredMethod("reportInputBufferError", Exception.class, String.class);
        report.setAccessible(true);
        Constructor<MediaCodec.CodecException> fatal = MediaCodec.CodecException.class
                .getDeclaredConstructor(int.class, int.class, String.class);
        fatal.setAccessible(true);

        // 21 reports in a row, each with the same fatal exception and source text.
        for (int i = 0; i < 21; i++) {
            report.invoke(game, fatal.newInstance(-1, 0, "fatal"), "from DecodeThread");
        }
        idle(1000);

        int at = listener.infos.indexOf(6176);
        assertTrue(listener.infos.toString(), at >= 0);
        // The info text for 6176 carries the number of reports, 21.
        assertTrue(listener.infoTexts.get(at), listener.infoTexts.get(at).contains("buffer持续异常：21"));
    }

    @Test
    public void hevcKeyFrameGivesTheDecoderVpsSpsAndPps() throws Exception {
        // Robolectric's codec list gets one HEVC decoder that can output to a Surface, so the HEVC
        // session below finds a decoder.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.test.hevc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/hevc", 1920, 1080))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build())
                .build());
        // The decoder copies each input buffer straight to the output, with 4096-byte buffers.
        ShadowMediaCodec.addDecoder("video/hevc", new ShadowMediaCodec.CodecConfig(4096, 4096,
                (in, out) -> out.put(in)));
        GameDelegate.initSurfaceView(activity.getApplication(), activity, surfaceView, 21, listener);
        ((TestSurfaceView) surfaceView).holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 640, 360);

        // Each unit opens with the start code 00 00 00 01, and the NAL type is bits 1 to 6 of the
        // next byte, so 0x40 gives 32 (VPS) and 0x26 gives 19 (IDR).
        byte[] vps = {0, 0, 0, 1, 0x40, 0x01, 0x0C, 0x01, (byte) 0xFF, (byte) 0xFF, 0x01, 0x60};
        byte[] sps = {0, 0, 0, 1, 0x42, 0x01, 0x01, 0x01, 0x60, 0x00, 0x00, 0x03};
        byte[] pps = {0, 0, 0, 1, 0x44, 0x01, (byte) 0xC1, 0x72, (byte) 0xB0, 0x62, 0x40};
        byte[] idr = {0, 0, 0, 1, 0x26, 0x01, (byte) 0xAF, 0x06, (byte) 0xB8, 0x63, (byte) 0xEF, 0x3A};
        byte[] frame = concat(vps, sps, pps, idr);
        // onVideoDecode gets the whole access unit at once, with the IDR slice last.
        game.onVideoDecode(frame);

        ByteBuffer csd = waitForCsd0();
        byte[] actual = new byte[csd.remaining()];
        csd.duplicate().get(actual);
        // csd-0 must hold the three parameter sets back to back, start codes included, and stop
        // before the IDR slice.
        assertArrayEquals(concat(vps, sps, pps), actual);
    }

    @Test
    public void hevcKeyFrameTestLooksForAnIrapAfterAStartCode() {
        GameDelegate.initSurfaceView(activity.getApplication(), activity, surfaceView, 21, listener);

        // 00 00 01 02 starts a trailing slice; 00 00 01 26 starts an IDR slice.
        assertFalse(game.isFrame(new byte[]{0x10, 0, 0, 1, 0x02, 0x01, 0x20, 0x30}));
        assertTrue(game.isFrame(new byte[]{0x10, 0, 0, 1, 0x26, 0x01, 0x20, 0x30}));
    }

    private void startSession(int codec) {
        // initSurfaceView comes before clearRecords, so only the connect's commands remain in the
        // record.
        GameDelegate.initSurfaceView(activity.getApplication(), activity, surfaceView, codec, listener);
        core.clearRecords();
        GameDelegate.connectServer("127.0.0.1", 7000, 0, "token-1", "uid-1", codec, 5000);
        idle(200);
        // Exactly one startGameScreen within 200 ms, so a second call fails here too.
        assertEquals("first_video", 1, listener.screens);
    }

    private Inputv2.OneInputOPData.TouchPoint lastTouchPoint() {
        List<WLCGCore.Input> inputs = core.inputs();
        WLCGCore.Input last = inputs.get(inputs.size() - 1);
        assertEquals("InputV2", last.method);
        // First touch point of the newest input, which has to be an InputV2 message.
        return ((Inputv2.OneInputOPData) last.message).getTouchPoints().getTouchPoints(0);
    }

    private static MotionEvent touch(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down event at the current uptime with meta state 0, with x and y as raw event
        // coordinates.
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    /**
     * The static format field may be filled off the test thread, so it is polled in real time with
     * sleeps, every 10 ms for up to 5 s, rather than with idle.
     */
    private static ByteBuffer waitForCsd0() throws Exception {
        Field field = GameActivity.class.getDeclaredField("videoFormat");
        field.setAccessible(true);
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            MediaFormat format = (MediaFormat) field.get(null);
            if (format != null && format.containsKey("csd-0")) {
                return format.getByteBuffer("csd-0");
            }
            Thread.sleep(10);
        }
        // After the deadline, a missing format fails with its own message, and a format without
        // csd-0 fails showing its contents.
        MediaFormat format = (MediaFormat) field.get(null);
        assertNotNull("decoder format", format);
        throw new AssertionError("no csd-0 in " + format);
    }

    /**
     * Sums the lengths, then copies each part in order; with no parts the result is an empty
     * array.
     */
    private static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) length += part.length;
        byte[] all = new byte[length];
        int at = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, all, at, part.length);
            at += part.length;
        }
        return all;
    }

    /**
     * Robolectric's fake holder has no Surface, which GameActivity releases on exit; this one
     * carries one, as a SurfaceView's holder does on a device.
     */
    private static class TestSurfaceView extends SurfaceView {
        /**
         * The holder is made once per view and getHolder always returns it, so emitSurfaceChanged
         * in the test and GameActivity act on the same holder.
         */
        private final ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            private final Surface surface = new Surface(new SurfaceTexture(0));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        TestSurfaceView(Context context) {
            super(context);
        }

        @Override
        public SurfaceHolder getHolder() {
            return holder;
        }
    }

    private static class Listener implements GameListener {
        /**
         * infos and infoTexts are appended together in startGameInfo, so one index reads both a
         * code and its text.
         */
        final List<Integer> infos = new ArrayList<>();
        final List<String> infoTexts = new ArrayList<>();
        final List<Integer> errors = new ArrayList<>();
        /**
         * Counts startGameScreen calls, and startSession expects exactly 1.
         */
        int screens;

        @Override public void showConfigView() { }
        @Override public void startGameInfo(int code, String info) { infos.add(code); infoTexts.add(info); }
        @Override public void startGameError(int code, String info) { errors.add(code); }
        @Override public void startGameScreen() { screens++; }
        @Override public void videoCodecError(String info) { }
        @Override public void OnGamePadVibration(int port, int large, int small) { }
        @Override public void onCursorData(int len, String hdr, int pos) { }
        @Override public void onCursorPos(int left, int top) { }
        @Override public void onGameData(byte[] data) { }
        @Override public void showGameStatisticsData(String data) { }
    }
}
