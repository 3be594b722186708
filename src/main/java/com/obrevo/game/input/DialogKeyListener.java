package com.obrevo.game.input;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obrevo.mobile.view.MyLog;

/**
 * Implementation of handling key callback
 */
public final class DialogKeyListener implements DialogInterface.OnKeyListener  {

    /**
     * Create a DialogKeyListener which does nothing
     */
    public DialogKeyListener() {}

    /**
     * Create a DialogKeyListener with or without handling Back Key
     * @param handleBackKey non-zero: DialogKeyListener will not dismiss the dialog on Back Key
     */
    public DialogKeyListener(int handleBackKey) {
        // Any non-zero value locks dismissal; 0 behaves like the no-argument constructor.
        if (handleBackKey != 0) {
            lockDismiss = true;
        }
    }

    /**
     * Create a DialogKeyListener handling key callback for an input field
     * @param mContext
     * @param inputField
     */
    private DialogKeyListener(Context mContext, EditText inputField) {
        // inputMethod is set only here, so only instances built with this constructor can hide the
        // IME in onKey.
        this.mContext = mContext;
        this.inputField = inputField;
        inputMethod = (InputMethodManager) this.mContext.getSystemService(
            Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Create a DialogKeyListener handling key callback in gamepad mode
     * @param gamepadMode
     */
    private DialogKeyListener(boolean gamepadMode) {
        // Gamepad mode replaces the single-key mappings with chord tracking in modifierState.
        this.gamepadMode = gamepadMode;
    }

    /**
     * Called back when a key is pressed
     * @param dialog
     * @param keyCode
     * @param event
     * @return true if the key was consumed
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The resolved code drives gamepad handling, while the Back and ENTER checks use the raw
        // event code.
        int keycode = KeyCodeMap.resolveKeyCode(event);
        int action = event.getAction();

        MyLog.i("DialogKeyListener", "onKey. keycode: " + event.getKeyCode() + " scancode: " + event.getScanCode() + " action: " + event.getAction());

        // Back dismisses only on release and only when dismissal is not locked. A Back key whose
        // mask is 8192 is left to the code below.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode() && KeyCodeMap.keyMasks.get(event.getKeyCode()) != 8192
                && action == KeyEvent.ACTION_UP && !lockDismiss) {
            dialog.dismiss();
            return true;
        }

        // && binds tighter than ||. Keys outside both BUTTON_A..BUTTON_MODE and
        // BUTTON_1..BUTTON_16 return false, so the dialog handles them normally.
        if (keycode < KeyEvent.KEYCODE_BUTTON_A || keycode > KeyEvent.KEYCODE_BUTTON_MODE &&
                (keycode < KeyEvent.KEYCODE_BUTTON_1 || keycode > KeyEvent.KEYCODE_BUTTON_16)) {
            // Confirming on a focusable field marks the IME as shown, so the next 8192 key hides
            // it before acting as Back.
            if (23 == event.getKeyCode() || 66 == event.getKeyCode()) {// DPAD_CENTER or ENTER
                if (inputField != null && inputField.isFocusable()) {
                    softInputHidden = false;
                }
            }
            return false;
        } else {
            int keymask = KeyCodeMap.keyMasks.get(keycode);
            if (gamepadMode) {
                if (action == KeyEvent.ACTION_DOWN) {
                    // Any action other than ACTION_DOWN clears the mask, so a key counts as held
                    // until its release.
                    modifierState |= keymask;
                } else {
                    modifierState &= ~keymask;
                }

                // 0x1000 is 4096 and 0x4000 is 16384. Every event that arrives while both are held
                // sends another ENTER pair.
                if ((modifierState & 0x1000) != 0 && (modifierState & 0x4000) != 0) {
                    // both keys held: send ENTER
                    Dialog imeDialog = (Dialog)dialog;
                    imeDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                    imeDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                }
            } else {
                if (keymask == 4096) { // convert gamepad key to DPAD_CENTER
                    if (inputField != null && inputField.isFocusable()) {
                        softInputHidden = false;
                    }
                    // Only down and up are mirrored; other actions send nothing.
                    if (action == KeyEvent.ACTION_DOWN) {
                        ((Dialog)dialog).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
                    } else if (action == KeyEvent.ACTION_UP) {
                        ((Dialog)dialog).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
                    }
                    // this key is passed on to the next listener
                    if (keycode == 190) {
                        // Only keycode 190 is left unconsumed. Other keys with this mask are
                        // consumed by the return true below.
                        return false;
                    }
                } else if (keymask == 8192) { // convert gamepad key to BACK or hide IME
                    // This acts on release only, so the BACK sent below always carries ACTION_UP.
                    // An active IME that is not yet hidden is hidden first, and the next press
                    // sends BACK.
                    if (!lockDismiss && action == KeyEvent.ACTION_UP) {
                        if (inputMethod != null && inputMethod.isActive() && !softInputHidden) {
                            inputMethod.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                            softInputHidden = true;
                        } else {
                            ((Dialog)dialog).dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
                        }
                    }
                } else if (keymask == 16384) { // convert gamepad key to BACKSPACE
                    ((Dialog)dialog).dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_DEL));
                }
            }
            // Every key in the gamepad ranges is consumed, even one whose mask matches no branch.
            return true;
        }
    }
    /**
     * Android Context
     */
    private Context mContext;
    /**
     * EditText that has the focus in this Dialog
     */
    private EditText inputField;

    /**
     *inputMethodManager to process keyboard event
     */
    private InputMethodManager inputMethod;

    /**
     * indicate if current IME has been hidden or not
     */
    private boolean softInputHidden = false;

    /**
     * if we are in gamepad mode
     */
    private boolean gamepadMode = false;

    /**
     * masks of the keys currently held in gamepad mode
     */
    private int modifierState = 0;

    /**
     * when set, the dialog is not dismissed by the back key
     */
    private boolean lockDismiss = false;

}
