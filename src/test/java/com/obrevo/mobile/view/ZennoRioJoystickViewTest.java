/*
 * Checks that the on-screen game pad, shown next to a running game, sends pad packets tagged with
 * the user index it was given, and that a layout stored in joystick_config is applied when the pad
 * is shown. The input test taps two buttons, pushes the left stick and the d-pad, and compares
 * g.inputs() with device 3 packets in send order. The layout test needs only an activity and
 * preferences written before the pad is created.
 */
package com.obrevo.mobile.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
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

/** The on-screen game pad sends pad input for its user index; a saved layout is applied. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class ZennoRioJoystickViewTest {

    /**
     * Unlike the mouse tests' tap, no idle follows each tap here; the test advances the clock
     * once, after all touches.
     */
    private static void tap(View v) {
        RunningGame.touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        RunningGame.touch(v, MotionEvent.ACTION_UP, 5, 5);
    }

    @Test
    public void buttonsStickAndDpadReachTheGameForTheUserIndex() throws Exception {
        RunningGame g = new RunningGame().start();
        ZennoRioJoystickView pad = new ZennoRioJoystickView(g.activity);
        g.root.addView(pad);
        SdkTestSupport.idle(50);
        // Set after the pad is shown; every expected packet carries xinputUserIndex: 1, so the
        // index must reach the packets built from then on.
        pad.setUserIndex(1);

        tap(pad.findViewById(R.id.obrevo_game_button_A));
        tap(pad.findViewById(R.id.obrevo_game_button_LT));
        View stick = pad.findViewById(R.id.obrevo_game_button_left_yaogan);
        // A touch at the full width and half the height is as far right as the stick goes. It is
        // expected as 32767, the largest positive short, on op 1027, with 0 on op 1028; the
        // release then sends 0 on both.
        RunningGame.touch(stick, MotionEvent.ACTION_DOWN, stick.getWidth(), stick.getHeight() / 2f);  // full right
        RunningGame.touch(stick, MotionEvent.ACTION_UP, stick.getWidth(), stick.getHeight() / 2f);
        View dpad = pad.findViewById(R.id.obrevo_game_button_shizi);
        // Top centre of the d-pad is up, expected as the button value 1 on the same op as A,
        // followed by 0 on release.
        RunningGame.touch(dpad, MotionEvent.ACTION_DOWN, dpad.getWidth() / 2f, 0);                     // up
        RunningGame.touch(dpad, MotionEvent.ACTION_UP, dpad.getWidth() / 2f, 0);
        SdkTestSupport.idle(20);

        // Common prefix of every expected packet: device 3 and user index 1.
        String user1 = "Input: opDevice: 3 xinputUserIndex: 1 ";
        assertEquals(Arrays.asList(
                user1 + "inputOp: 1024 value: 4096", user1 + "inputOp: 1024 value: 0",   // A (XInput 0x1000)
                user1 + "inputOp: 1025 value: 255", user1 + "inputOp: 1025 value: 0",    // left trigger
                user1 + "inputOp: 1027 value: 32767", user1 + "inputOp: 1028 value: 0",  // left stick right
                user1 + "inputOp: 1027 value: 0", user1 + "inputOp: 1028 value: 0",
                user1 + "inputOp: 1024 value: 1", user1 + "inputOp: 1024 value: 0"),     // d-pad up (0x0001)
                g.inputs());
    }

    @Test
    public void savedLayoutIsAppliedWhenThePadIsShown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        // Written before the pad is created, because the layout is read when the pad is shown. The
        // first two fields land in leftMargin and topMargin and the last two in width and height,
        // so START ends up at 300,40 sized 90 by 30, while B's all-zero entry hides that button.
        activity.getSharedPreferences("joystick_config", Context.MODE_PRIVATE).edit()
                .putString("change" + R.id.obrevo_game_button_START, "300:40:0:0:90:30")
                .putString("change" + R.id.obrevo_game_button_B, "0:0:0:0:0:0")
                .commit();
        ZennoRioJoystickView pad = new ZennoRioJoystickView(activity);
        root.addView(pad);
        SdkTestSupport.idle(50);

        RelativeLayout.LayoutParams start = (RelativeLayout.LayoutParams) pad.findViewById(R.id.obrevo_game_button_START).getLayoutParams();
        assertEquals(Arrays.asList(300, 40, 90, 30), Arrays.asList(start.leftMargin, start.topMargin, start.width, start.height));
        assertEquals(View.GONE, pad.findViewById(R.id.obrevo_game_button_B).getVisibility());
        // A has no saved entry and stays visible, so buttons without an entry keep their layout.
        assertEquals(View.VISIBLE, pad.findViewById(R.id.obrevo_game_button_A).getVisibility());
    }
}
