/*
 * Checks how DialogKeyListener.onKey maps game-pad keys for a dialog: A, B and X are dispatched to
 * the dialog as DPAD_CENTER, BACK and DEL with their original action, and releasing BACK dismisses
 * the dialog unless the listener was built with 1. A RecordingDialog captures what the listener
 * dispatches and whether it dismisses, instead of acting on it.
 */
package com.obrevo.game.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Pad keys drive a dialog (A = confirm, B = back, X = delete). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogKeyListenerTest {

    /** Records the keys the listener dispatches to the dialog and whether it was dismissed. */
    static class RecordingDialog extends Dialog {
        final List<String> dispatched = new ArrayList<>();
        boolean dismissed;

        RecordingDialog(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Each dispatched event is logged as its action and key code; returning true reports
            // it as handled.
            dispatched.add((event.getAction() == KeyEvent.ACTION_DOWN ? "down " : "up ") + event.getKeyCode());
            return true;
        }

        @Override
        public void dismiss() {
            // Only records the call, so the dialog never has to be shown.
            dismissed = true;
        }
    }

    private static boolean press(DialogKeyListener listener, Dialog dialog, int action, int keyCode) {
        // The key code goes both into the onKey argument and into the event, as the framework
        // passes them.
        return listener.onKey(dialog, keyCode, new KeyEvent(action, keyCode));
    }

    @Test
    public void padButtonsBecomeCenterBackAndDelete() {
        DialogKeyListener listener = new DialogKeyListener();
        RecordingDialog dialog = new RecordingDialog(RuntimeEnvironment.getApplication());

        // Handled pad keys return true; the dispatched list checked below shows what each one
        // became.
        assertTrue(press(listener, dialog, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        assertTrue(press(listener, dialog, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B));
        assertTrue(press(listener, dialog, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X));
        // BUTTON_3 of a generic pad is its cross (A) button: confirmed, and also left to the dialog.
        assertFalse(press(listener, dialog, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_3));
        // Keys outside the pad ranges are the dialog's own.
        assertFalse(press(listener, dialog, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q));

        // Q dispatched nothing, while BUTTON_3 added a second DPAD_CENTER down after the one from
        // A.
        assertEquals(Arrays.asList("down " + KeyEvent.KEYCODE_DPAD_CENTER, "up " + KeyEvent.KEYCODE_BACK,
                        "down " + KeyEvent.KEYCODE_DEL, "down " + KeyEvent.KEYCODE_DPAD_CENTER),
                dialog.dispatched);
        assertFalse(dialog.dismissed);
    }

    @Test
    public void backDismissesOnReleaseUnlessLocked() {
        RecordingDialog dialog = new RecordingDialog(RuntimeEnvironment.getApplication());
        DialogKeyListener listener = new DialogKeyListener();
        // Pressing BACK does nothing; only its release dismisses.
        assertFalse(press(listener, dialog, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.dismissed);
        assertTrue(press(listener, dialog, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.dismissed);

        RecordingDialog locked = new RecordingDialog(RuntimeEnvironment.getApplication());
        DialogKeyListener lockedListener = new DialogKeyListener(1);
        // With the listener built with 1, BACK release returns false and BUTTON_B release is
        // consumed, yet neither dismisses the dialog nor dispatches a key.
        assertFalse(press(lockedListener, locked, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(press(lockedListener, locked, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B));
        assertFalse(locked.dismissed);
        assertTrue(locked.dispatched.isEmpty());
    }
}
