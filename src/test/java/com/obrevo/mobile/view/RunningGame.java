package com.obrevo.mobile.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obrevo.mobile.WLCGCore;
import com.obrevo.service.SdkTestSupport;
import com.sytarix.bridge.listener.WLCGGameListener;
import com.sytarix.hotfix_sdk.container.WLCGGameImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test set-up: a game started the way a host starts it (init, then startGame into a FrameLayout
 * of an Activity), with the native core and the backend stood in, run until the stream is up so
 * that GameActivity forwards input to the core. The overlays go into the activity's content next
 * to the game's container.
 */
public final class RunningGame {
    public final Activity activity;
    /** The activity's content: the game's container and the overlays under test. */
    public final FrameLayout root;
    /** The game's container, given to startGame. */
    public final FrameLayout layout;
    public final WLCGGameImpl game;
    public final List<String> calls = new ArrayList<>();
    public WLCGCore core;

    public RunningGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkTestSupport.freshManager(app);
        game = new WLCGGameImpl();
        game.init(app, SdkTestSupport.TENANT, SdkTestSupport.initData(SdkTestSupport.TENANT, SdkTestSupport.closedLoopbackUrl()));
        // GameActivity's doFrame reposts itself every frame; a paused Choreographer runs frames
        // only as the clock advances (see idle).
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        layout = new FrameLayout(activity);
        root.addView(layout);
        activity.setContentView(root);
    }

    /** Starts the game and runs it until the stream is up; returns this. */
    public RunningGame start() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("c", "18");
        params.put("gsIp", "127.0.0.1");
        params.put("tcpPort", "1");
        params.put("m", "token-b");
        params.put("t", SdkTestSupport.TENANT);
        params.put("u", "user-b");
        game.startGame(activity, layout, 1, SdkTestSupport.launchJson(params, "obrevo"), new WLCGGameListener() {
            @Override public void startGameError(int code, String message, String extra) { calls.add("error " + code); }
            @Override public void startGameInfo(int code, String info) { calls.add("info " + code); }
            @Override public void startGameScreen() { calls.add("screen"); }
            @Override public void showConfigView() { }
            @Override public void videoCodecError(String error) { }
            @Override public void showGameStatisticsData(String data) { }
            @Override public void OnGamePadVibration(int index, int leftMotor, int rightMotor) { }
            @Override public void onGameData(byte[] data) { }
            @Override public void onCursorData(int cursorId, String cursorData, int length) { }
            @Override public void onCursorPos(int x, int y) { }
            @Override public void onServerMessage(String[] messages) { }
        });
        for (int i = 0; i < 300 && !game.isUDPConnected(); i++) {
            Thread.sleep(5);
            idle(10);
        }
        // GameDelegate's GameActivity outlives a test: these views' tests read the old framing.
        game.openNewInputMethod(false);
        core = WLCGCore.current();
        core.clearRecords();
        return this;
    }

    /**
     * Runs the main looper through the given milliseconds, 1 ms at a time (GameActivity's native
     * pump reposts itself every 1 ms).
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        for (long i = 0; i < millis; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
    }

    /** Dispatches one touch event to the view. */
    public static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The input packets the core received since start, as text. */
    public List<String> inputs() {
        List<String> out = new ArrayList<>();
        for (WLCGCore.Input input : new ArrayList<>(core.inputs())) {
            out.add(input.toString());
        }
        return out;
    }
}
