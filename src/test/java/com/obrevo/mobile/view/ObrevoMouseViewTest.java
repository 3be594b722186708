/*
 * Drives the on-screen mouse and keyboard overlay inside a started game and checks the exact input
 * packets the core records, and also the saving and restoring of button layouts. Each input test
 * builds a RunningGame and adds the overlay through shown. It then sends synthetic touches and
 * advances the paused clock so delayed releases go out, before comparing g.inputs() with strings
 * built by mouse and key. The layout test runs without a game: it drags a button in move mode,
 * saves, and checks that both a fresh overlay and updateView read the saved position back from the
 * mouse_config preferences.
 */
package com.obrevo.mobile.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obrevo.game.R;
import com.obrevo.service.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The on-screen mouse and keyboard send their input to the game; layouts are saved and restored. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ObrevoMouseViewTest {

    /**
     * Taps near the top-left corner, in the view's own coordinates, for buttons where the exact
     * spot does not matter.
     */
    private static void tap(View v) {
        tap(v, 5, 5);
    }

    /**
     * Sends a down and then an up at the same point, then advances the clock 50 ms, which is more
     * than the 40 ms release delay. That way the UP packet is already recorded before the next
     * step or assertion; without the idle, the UP entries would be missing from g.inputs().
     */
    private static void tap(View v, int x, int y) {
        RunningGame.touch(v, MotionEvent.ACTION_DOWN, x, y);
        RunningGame.touch(v, MotionEvent.ACTION_UP, x, y);
        // GameActivity sends releases 40 ms late.
        SdkTestSupport.idle(50);
    }

    /**
     * Builds the text form of a mouse packet as the core's Input prints it: device 2, user 0, the
     * op and state, and the same point for both cursor and mouse position. For example, mouse(512,
     * "DOWN", 100, 100) ends in "cursorPos { x: 100 y: 100 } mousePos { x: 100 y: 100 }".
     */
    private static String mouse(int op, String state, int x, int y) {
        return "Input: opDevice: 2 xinputUserIndex: 0 inputOp: " + op + " inputState: OP_STATE_" + state
                + " cursorPos { x: " + x + " y: " + y + " } mousePos { x: " + x + " y: " + y + " }";
    }

    /**
     * Text of a keyboard packet on device 1, which carries no position; key(88, "UP") ends in
     * "inputOp: 88 inputState: OP_STATE_UP".
     */
    private static String key(int op, String state) {
        return "Input: opDevice: 1 xinputUserIndex: 0 inputOp: " + op + " inputState: OP_STATE_" + state;
    }

    /**
     * Creates the overlay, adds it to the activity's content beside the game container and idles
     * 50 ms so it gets laid out. Callers read getLeft, getTop and getWidth of its children only
     * after this.
     */
    private static ObrevoMouseView shown(RunningGame g) {
        ObrevoMouseView view = new ObrevoMouseView(g.activity);
        g.root.addView(view);
        SdkTestSupport.idle(50);
        return view;
    }

    @Test
    public void touchpadKeysWheelCtrlAndStickReachTheGame() throws Exception {
        RunningGame g = new RunningGame().start();
        ObrevoMouseView view = shown(g);

        // A pad touch is expected to give a position packet (516, state DEFAULT) and then a
        // left-button down and up at the same point, the first three entries of the expected list.
        View pad = view.findViewById(R.id.fangxiang_view);
        RunningGame.touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        RunningGame.touch(pad, MotionEvent.ACTION_UP, 100, 100);
        SdkTestSupport.idle(50);
        tap(view.findViewById(R.id.obrevo_game_btn_mouse_X));
        tap(view.findViewById(R.id.obrevo_game_btn_mouse_T));
        // Wheel-down is tapped where it shows, through the overlay, beside Space.
        View down = view.findViewById(R.id.obrevo_game_button_mouse_downslide);
        // The wheel button's left and top are relative to the overlay, so adding 5 gives a point
        // inside it in overlay coordinates; the same numbers must come back in the wheel packet's
        // positions.
        int downX = down.getLeft() + 5;
        int downY = down.getTop() + 5;
        tap(view, downX, downY);
        // Ctrl is tapped twice: the first tap latches it and sends only DOWN, and the second lets
        // it go and sends UP.
        View ctrl = view.findViewById(R.id.obrevo_game_btn_mouse_Ctrl);
        tap(ctrl);
        tap(ctrl);
        View stick = view.findViewById(R.id.obrevo_game_button_wsad);
        // Half the width at y 0 is straight up from the stick's centre, which the expected list
        // maps to the W key down and up.
        RunningGame.touch(stick, MotionEvent.ACTION_DOWN, stick.getWidth() / 2f, 0);   // up: W
        RunningGame.touch(stick, MotionEvent.ACTION_UP, stick.getWidth() / 2f, 0);
        SdkTestSupport.idle(50);

        // The whole list is compared in send order, so an extra packet, a missing one or an UP
        // that was not flushed fails the test.
        assertEquals(Arrays.asList(
                mouse(516, "DEFAULT", 100, 100), mouse(512, "DOWN", 100, 100), mouse(512, "UP", 100, 100),  // left click
                key(88, "DOWN"), key(88, "UP"),                                                               // X
                key(84, "DOWN"), key(84, "UP"),                                                               // T
                "Input: opDevice: 2 xinputUserIndex: 0 inputOp: 515 value: -120 inputState: OP_STATE_UP"
                        + " cursorPos { x: " + downX + " y: " + downY + " } mousePos { x: " + downX + " y: " + downY + " }", // wheel down
                key(162, "DOWN"), key(162, "UP"),                                                             // Ctrl latched, then let go
                key(87, "DOWN"), key(87, "UP")),                                                              // stick up: W
                g.inputs());
    }

    @Test
    public void rightButtonLatchesRightClickAndShowsTheRightButtonImages() throws Exception {
        RunningGame g = new RunningGame().start();
        ObrevoMouseView view = shown(g);
        View right = view.findViewById(R.id.obrevo_game_button_mouse_right);

        // The first tap latches the right button; its background is read at once to catch the on
        // image.
        tap(right);
        int onImage = shadowOf(right.getBackground()).getCreatedFromResId();
        // While latched, a pad touch gives a right-button down and up (514) in place of the left
        // click (512) seen in the other test.
        View pad = view.findViewById(R.id.fangxiang_view);
        RunningGame.touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        RunningGame.touch(pad, MotionEvent.ACTION_UP, 100, 100);
        SdkTestSupport.idle(50);
        // The second tap releases the latch and restores the plain image; the expected list holds
        // only the three pad packets, so the taps themselves send nothing.
        tap(right);
        int offImage = shadowOf(right.getBackground()).getCreatedFromResId();
        SdkTestSupport.idle(50);

        assertEquals(R.drawable.obrevo_game_mouse_button_right_on, onImage);
        assertEquals(R.drawable.obrevo_game_mouse_button_right, offImage);
        assertEquals(Arrays.asList(mouse(516, "DEFAULT", 100, 100), mouse(514, "DOWN", 100, 100), mouse(514, "UP", 100, 100)),
                g.inputs());
    }

    @Test
    public void middleButtonSendsScreenCoordinates() throws Exception {
        RunningGame g = new RunningGame().start();
        ObrevoMouseView view = shown(g);
        View middle = view.findViewById(R.id.obrevo_game_button_mouse_middle);

        // Events are built by hand rather than through touch so that the raw and local coordinates
        // can differ.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, now, action, 300, 200, 0);
            // offsetLocation shifts getX/getY but not getRawX/getRawY. Expecting 300,200 in the
            // packets therefore shows that the button reports screen coordinates, not the local
            // 20,20.
            e.offsetLocation(-280, -180);   // 20,20 inside the button; 300,200 on the screen
            middle.dispatchTouchEvent(e);
            e.recycle();
        }
        SdkTestSupport.idle(50);

        assertEquals(Arrays.asList(mouse(516, "DEFAULT", 300, 200), mouse(513, "DOWN", 300, 200), mouse(513, "UP", 300, 200)),
                g.inputs());
    }

    @Test
    public void touchMarkerIsCentredOnTheTouch() throws Exception {
        RunningGame g = new RunningGame().start();
        ObrevoMouseView view = shown(g);

        RunningGame.touch(view.findViewById(R.id.fangxiang_view), MotionEvent.ACTION_DOWN, 200, 150);
        // The marker is placed by margins so that its centre sits on the touch: for a touch at
        // 200,150 and a marker w wide, leftMargin is 200 - w/2.
        RelativeLayout.LayoutParams marker = (RelativeLayout.LayoutParams) view.getPointPos().getLayoutParams();

        assertEquals(200 - marker.width / 2, marker.leftMargin);
        assertEquals(150 - marker.height / 2, marker.topMargin);
    }

    @Test
    public void layoutSavedInMoveModeIsRestoredByANewViewAndByUpdateView() {
        // No game is started here, since saving and restoring a layout needs only an activity and
        // its preferences.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ObrevoMouseView view = new ObrevoMouseView(activity);
        root.addView(view);
        SdkTestSupport.idle(50);

        // In move mode, touches drag buttons instead of sending input.
        view.setMOVE(true);
        View x = view.findViewById(R.id.obrevo_game_btn_mouse_X);
        RunningGame.touch(x, MotionEvent.ACTION_DOWN, 10, 10);
        // A move to -200,-100 in the button's own coordinates drags it up and left. Where it lands
        // is read back from the laid-out view rather than computed.
        RunningGame.touch(x, MotionEvent.ACTION_MOVE, -200, -100);
        SdkTestSupport.idle(50);
        int savedLeft = x.getLeft();
        int savedTop = x.getTop();
        // Saving is expected to hide the save button.
        tap(view.findViewById(R.id.save_btn));
        assertEquals(View.GONE, view.findViewById(R.id.save_btn).getVisibility());

        root.removeView(view);
        // A new overlay reads the saved layout when it is created, so its X button's margins must
        // equal the left and top where the dragged button was laid out.
        ObrevoMouseView again = new ObrevoMouseView(activity);
        root.addView(again);
        SdkTestSupport.idle(50);
        RelativeLayout.LayoutParams restored = (RelativeLayout.LayoutParams) again.findViewById(R.id.obrevo_game_btn_mouse_X).getLayoutParams();
        assertEquals(Arrays.asList(savedLeft, savedTop), Arrays.asList(restored.leftMargin, restored.topMargin));

        // updateView() takes the saved "change" layout over a "defatule" one.
        activity.getSharedPreferences("mouse_config", Context.MODE_PRIVATE).edit()
                .putString("defatule" + R.id.obrevo_game_btn_mouse_X, "5:5:0:0:45:45").commit();
        // The default entry would put X at 5,5; finding the saved left and top instead shows the
        // change entry won.
        again.updateView();
        restored = (RelativeLayout.LayoutParams) again.findViewById(R.id.obrevo_game_btn_mouse_X).getLayoutParams();
        assertEquals(Arrays.asList(savedLeft, savedTop), Arrays.asList(restored.leftMargin, restored.topMargin));
    }
}
