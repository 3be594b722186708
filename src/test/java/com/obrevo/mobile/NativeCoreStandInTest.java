package com.obrevo.mobile;

import static com.obrevo.service.SdkTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.SurfaceView;

import com.obrevo.game.control.GameDelegate;
import com.obrevo.mobile.game.GameListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The WLCGCore stand-in (ShadowGameActivity, registered in robolectric.properties) is active: the
 * GameDelegate start path connects, authenticates and reaches first_video through GameActivity's
 * own callbacks, and the stand-in goes quiet once the client is released.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeCoreStandInTest {

    /**
     * The core's records are cleared before initSurfaceView and connectServer, so every record
     * checked below comes from this start path. The idle(2500) call moves the clock 2.5 s, which
     * leaves room for the two or more once-a-second BandwidthAndFPS callbacks the test asserts.
     */
    @Test
    public void startPathConnectsAuthenticatesAndStreamsUntilRelease() {
        // GameActivity's doFrame reposts itself every frame; a running Choreographer would keep
        // the looper busy at one instant, a paused one runs frames as the clock advances (see
        // runFor).
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SurfaceView surfaceView = new SurfaceView(activity);
        activity.setContentView(surfaceView);
        RecordingListener listener = new RecordingListener();

        WLCGCore core = coreOf(GameDelegate.getInstance());
        assertNotNull("initPlug reached the stand-in", core);
        // Without this clear, index 0 of commands("initClient") and commands("Auth") could be a
        // call made before this test.
        core.clearRecords();
        GameDelegate.initSurfaceView(activity.getApplication(), activity, surfaceView, 18, listener);
        // The host, the port and "token-1" come back below as fields 1 and 2 of the initClient
        // record and field 1 of the Auth record; the other arguments are not checked.
        GameDelegate.connectServer("127.0.0.1", 9000, 0, "token-1", "", 18, 5000);
        idle(2500);

        String[] initClient = core.commands("initClient").get(0);
        assertEquals("127.0.0.1", initClient[1]);
        assertEquals("9000", initClient[2]);
        assertEquals("token-1", core.commands("Auth").get(0)[1]);
        // The listener keeps every code in arrival order, duplicates included, so contains only
        // proves a code arrived at least once.
        assertTrue(listener.infos.toString(), listener.infos.contains(6042));  // onConnected "1"
        assertTrue(listener.infos.toString(), listener.infos.contains(6080));  // OnAuthResult "success"
        assertTrue(listener.infos.toString(), listener.infos.contains(6123));  // onUdpConnected
        assertTrue("first_video reached startGameScreen", listener.screens > 0);
        assertTrue(core.controls().contains("SetEase(true)"));
        assertTrue("video frames handed to onVideoDecode", core.framesSent() > 0);
        assertTrue("BandwidthAndFPS once a second", countCallbacks(core, "BandwidthAndFPS") >= 2);
        assertTrue(listener.errors.toString(), listener.errors.isEmpty());

        // A disconnect pauses the stream (SetEase(false)) and releases the client 150 ms later.
        GameDelegate.cusDisconnect();
        // Two hundred ms covers the 150 ms delay between SetEase(false) and release, and exactly
        // one release is expected.
        idle(200);
        assertTrue(core.controls().contains("SetEase(false)"));
        assertEquals(1, core.commands("release").size());
        // The counts are taken right after release; if they are still equal after another 2000 ms
        // of clock, no callback or frame followed the release, even though doFrame keeps reposting
        // itself.
        int callbacks = core.callbacks().size();
        int frames = core.framesSent();
        idle(2000);
        assertEquals(callbacks, core.callbacks().size());
        assertEquals(frames, core.framesSent());
    }

    /** The stand-in bound to GameDelegate's GameActivity (its initPlug ran in the constructor). */
    private static WLCGCore coreOf(GameDelegate delegate) {
        // The gameActivity field is read as a static field (get(null)), and Shadow.extract returns
        // the ShadowGameActivity attached to that instance; any reflection failure becomes an
        // AssertionError, so the test fails.
        try {
            Field field = GameDelegate.class.getDeclaredField("gameActivity");
            field.setAccessible(true);
            ShadowGameActivity shadow = Shadow.extract(field.get(null));
            return shadow.getCore();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Counts the callback records whose element 0 equals cmd, for example 3 for three
     * BandwidthAndFPS records; it returns 0 when there are none.
     */
    private static int countCallbacks(WLCGCore core, String cmd) {
        int n = 0;
        for (String[] c : core.callbacks()) {
            if (c[0].equals(cmd)) n++;
        }
        return n;
    }

    /**
     * Keeps only the codes from startGameInfo and startGameError and a count of startGameScreen
     * calls; every other callback is ignored.
     */
    private static class RecordingListener implements GameListener {
        final List<Integer> infos = new ArrayList<>();
        final List<Integer> errors = new ArrayList<>();
        int screens;

        @Override
        public void showConfigView() {
        }

        @Override
        public void startGameInfo(int code, String info) {
            infos.add(code);
        }

        @Override
        public void startGameError(int code, String info) {
            errors.add(code);
        }

        @Override
        public void startGameScreen() {
            screens++;
        }

        @Override
        public void videoCodecError(String info) {
        }

        @Override
        public void OnGamePadVibration(int port, int LargeMotor, int SmallMotor) {
        }

        @Override
        public void onCursorData(int cbCaptureCursorLen, String uCaptureCursorHdr, int cbCaptureCursorPos) {
        }

        @Override
        public void onCursorPos(int left, int top) {
        }

        @Override
        public void onGameData(byte[] uBuffer) {
        }

        @Override
        public void showGameStatisticsData(String data) {
        }
    }
}
