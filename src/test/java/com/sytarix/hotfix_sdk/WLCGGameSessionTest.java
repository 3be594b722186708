package com.sytarix.hotfix_sdk;

import static com.obrevo.service.SdkTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.obrevo.mobile.WLCGCore;
import com.obrevo.playgame.wl.WLCGAdapter;
import com.obrevo.service.GameSdkManager;
import com.obrevo.service.SdkTestSupport;
import com.sytarix.hotfix_sdk.container.WLCGGameImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;

/**
 * Exit and pause/resume of a running game, and what the SDK layer hands on during it
 * (native core stood in, backend unreachable).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSurfaceViewWithSurface.class)
public class WLCGGameSessionTest {
    private WLCGGameImpl game;
    private RecordingGameListener listener;
    private WLCGCore core;

    @Before
    public void startAGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkTestSupport.freshManager(app);
        game = new WLCGGameImpl();
        game.init(app, SdkTestSupport.TENANT, SdkTestSupport.initData(SdkTestSupport.TENANT, SdkTestSupport.closedLoopbackUrl()));
        // With the Choreographer paused, GameActivity's self-reposting frame callback runs only as
        // the looper clock is advanced by idle.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        listener = new RecordingGameListener();
        game.startGame(activity, layout, 1, SdkTestSupport.launchJson(SdkTestSupport.launchParams(), "obrevo"), listener);
        // The ISP query fails on an OkHttp thread; its answer starts the connect on the main thread.
        long deadline = System.currentTimeMillis() + 20000;
        // Real sleeps let the SDK's threads run, and idle(10) runs the main looper, where the
        // connect starts. On timeout the loop just ends, so a failure shows up in the tests'
        // isUDPConnected assertions.
        while (!game.isUDPConnected() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
            idle(10);
        }
        // Read only after the connection is up, so it is the core of this game and not of an
        // earlier one.
        core = WLCGCore.current();
        // The surface appears: GameActivity starts its decoder and the stream plays.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
        SurfaceView view = (SurfaceView) layout.getChildAt(0);
        // The ShadowSurfaceViewWithSurface holder carries a real Surface; emitting a 640x360
        // change is what starts GameActivity's decoder.
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 640, 360);
        idle(100);
    }

    @After
    public void exitTheGame() {
        // game stays null if the set-up threw before creating it; exitGame then has nothing to
        // end.
        if (game != null) {
            game.exitGame();
            idle(0);
        }
    }

    @Test
    public void pauseStopsAndResumeRestartsTheStream() {
        assertTrue(listener.calls.toString(), game.isUDPConnected());
        // Clearing first means only controls sent by onPause and onResume are checked.
        core.clearRecords();

        game.onPause();
        assertTrue(core.controls().toString(), core.controls().contains("SetEase(false)"));
        game.onResume();
        assertTrue(core.controls().toString(), core.controls().contains("SetEase(true)"));
    }

    @Test
    public void keepAliveForGameSendsTheKeepAliveInputToTheGame() {
        core.clearRecords();

        game.keepAliveForGame();

        // Exactly one input after the clear: keepAliveForGame sends a single input.
        assertEquals(1, core.inputs().size());
    }

    @Test
    public void serverMessagesAndConfigViewRequestsReachTheHost() {
        // The cast holds only while the running game is driven by a WLCGAdapter; the test calls
        // its callbacks directly, as the core would.
        WLCGAdapter adapter = (WLCGAdapter) GameSdkManager.getInstance().gameAdapter;

        // Code 6113 carries a JSON array; the listener sees its elements as a String array,
        // recorded as "serverMessage [maintenance, at 3]".
        adapter.startGameInfo(6113, "[\"maintenance\",\"at 3\"]");
        adapter.showConfigView();

        assertTrue(listener.calls.toString(), listener.calls.contains("serverMessage [maintenance, at 3]"));
        assertTrue(listener.calls.contains("configView"));
    }

    @Test
    public void exitEndsTheSessionAndItsState() throws Exception {
        assertTrue(listener.calls.toString(), game.isUDPConnected());
        // 1.5 s on the looper clock, so that the SDK has messages by then and getMessageForGame
        // returns a JSON array of objects.
        idle(1500);
        assertTrue(game.getMessageForGame().startsWith("[{"));
        // The count of commands before exit, so the scan below looks only at commands sent by
        // exitGame.
        List<String[]> before = core.commands();

        game.exitGame();
        idle(100);

        assertFalse(game.isUDPConnected());
        assertNull(GameSdkManager.getInstance().gameAdapter);
        assertEquals("null", game.getMessageForGame());
        boolean released = false;
        for (String[] command : core.commands().subList(before.size(), core.commands().size())) {
            // Either a release or a stopGame command counts as the core being let go.
            released |= "release".equals(command[0]) || "stopGame".equals(command[0]);
        }
        assertTrue(released);
    }
}
