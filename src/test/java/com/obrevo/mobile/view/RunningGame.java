package com.obrevo.mobile.view;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obrevo.mobile.WLCGCore;
import com.obrevo.service.SdkTestSupport;
import com.sytarix.hotfix_sdk.RecordingGameListener;
import com.sytarix.hotfix_sdk.container.WLCGGameImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;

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
    /** The host's listener given to startGame. */
    public final RecordingGameListener listener = new RecordingGameListener();
    public WLCGCore core;

    public RunningGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkTestSupport.freshManager(app);
        game = new WLCGGameImpl();
        game.init(app, SdkTestSupport.TENANT, SdkTestSupport.initData(SdkTestSupport.TENANT, SdkTestSupport.closedLoopbackUrl()));
        // GameActivity's doFrame reposts itself every frame; a paused Choreographer runs frames
        // only as the clock advances (see SdkTestSupport.idle).
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        layout = new FrameLayout(activity);
        root.addView(layout);
        activity.setContentView(root);
    }

    /** Starts the game and runs it until the stream is up; returns this. */
    public RunningGame start() throws Exception {
        game.startGame(activity, layout, 1, SdkTestSupport.launchJson(SdkTestSupport.launchParams(), "obrevo"), listener);
        for (int i = 0; i < 300 && !game.isUDPConnected(); i++) {
            Thread.sleep(5);
            SdkTestSupport.idle(10);
        }
        // GameDelegate's GameActivity outlives a test: these views' tests read the old framing.
        game.openNewInputMethod(false);
        core = WLCGCore.current();
        core.clearRecords();
        return this;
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
