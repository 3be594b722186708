/*
 * Translates gamepad buttons pressed on a dialog into keys the dialog handles itself. The confirm
 * flag becomes DPAD_CENTER, the back flag first hides the soft keyboard and then sends BACK, and
 * the 0x4000 flag sends DEL. In combined mode, the confirm and 0x4000 flags are tracked as a mask
 * of held buttons, and holding both produces ENTER. Two pieces of state carry across events: that
 * mask and the keyboard-hidden flag. ENTER, DPAD_CENTER, or confirm on a focusable input field
 * resets the keyboard-hidden flag.
 */
package com.obrevo.game.media;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obrevo.game.input.KeyCodeMap;
import com.obrevo.mobile.view.MyLog;

/**
 * 对话框按键监听，将手柄按键转换为对话框可处理的按键事件
 */
public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    private EditText inputField;
    private Context mContext;
    private InputMethodManager inputMethodManager;
    /**
     * Set after a back press hides the keyboard, so the next back press is forwarded as BACK
     * instead.
     */
    private boolean softInputHidden = false; // 标记输入法已隐藏
    private boolean combinedKeyMode = false; // 是否启用组合键检测模式
    private int modifierMask = 0; // 按键状态掩码

    private boolean blockBackDismiss = false; // 阻止返回键关闭弹窗

    public DialogKeyListener() {
        super();
    }

    /**
     * Any nonzero value stops back presses from closing the dialog, both the plain BACK key and
     * the mapped back button.
     */
    public DialogKeyListener(int keyaction) {
        super();
        if (keyaction != 0) {
            blockBackDismiss = true;
        }

    }

    /**
     * Only this constructor sets the input field and keyboard manager. With the other
     * constructors, the mapped back button always forwards BACK.
     */
    private DialogKeyListener(Context context, EditText editText) {
        super();
        this.mContext = context;
        this.inputField = editText;
        // 初始化输入法管理器
        this.inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private DialogKeyListener(boolean ctrl) {
        super();
        combinedKeyMode = ctrl;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // keyMasks turns the mapped code into the bit flags 0x1000, 0x2000 and 0x4000 that
        // drive the branches below.
        int androidKeyCode = KeyCodeMap.resolveKeyCode(event);
        int action = event.getAction();
        MyLog.i("DialogKeyListener", "onKey. keycode: " + event.getKeyCode() + " scancode: " + event.getScanCode() + " action: " + event.getAction());
        // A plain BACK closes the dialog on key up unless blocked. If the map assigns the back
        // flag to the BACK code itself, this shortcut is skipped and the event goes on to the
        // checks below.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && KeyCodeMap.keyMasks.get(event.getKeyCode()) != 0x2000
                && action == KeyEvent.ACTION_UP
                && !blockBackDismiss) {
            dialog.dismiss();
            return true;
        }

        // 处理手柄按键
        if ((androidKeyCode >= KeyEvent.KEYCODE_BUTTON_A && androidKeyCode <= KeyEvent.KEYCODE_BUTTON_MODE) ||
                (androidKeyCode >= KeyEvent.KEYCODE_BUTTON_1 && androidKeyCode <= KeyEvent.KEYCODE_BUTTON_16)) {
            int textureKey = KeyCodeMap.keyMasks.get(androidKeyCode);

            // 处理组合键模式
            if (combinedKeyMode) {
                if (action == KeyEvent.ACTION_DOWN) {
                    // Example: confirm down gives 0x1000; then the 0x4000 button down gives 0x5000
                    // and sends ENTER; then confirm up leaves 0x4000. A flag of 0 leaves the mask
                    // unchanged.
                    modifierMask |= textureKey;
                } else {
                    modifierMask &= ~textureKey;
                }
                // 两键同时按下时发送回车
                if ((modifierMask & 0x1000) != 0 && (modifierMask & 0x4000) != 0) {
                    ((Dialog) dialog).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                    ((Dialog) dialog).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                }
                return true;
            }

            // 处理确认键
            if (textureKey == 0x1000) {
                if (inputField != null && inputField.isFocusable()) {
                    softInputHidden = false; // 重置状态标记
                }
                if (action == KeyEvent.ACTION_DOWN) {
                    ((Dialog) dialog).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
                } else if (action == KeyEvent.ACTION_UP) {
                    ((Dialog) dialog).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
                }

                // BUTTON_3 returns false after dispatching, so the dialog's default handling still
                // sees the original event.
                if (androidKeyCode == KeyEvent.KEYCODE_BUTTON_3) {
                    return false;
                }

                // 处理返回键
            } else if (textureKey == 0x2000) {

                if (!blockBackDismiss) {
                    if (action == KeyEvent.ACTION_UP) { // 处理KEYUP事件
                        // 检查输入法是否显示且键盘未被隐藏
                        boolean bactive1 = inputMethodManager != null && inputMethodManager.isActive();
                        if (bactive1 && !softInputHidden) {
                            // The first back-button release only hides the keyboard. The release
                            // after that forwards BACK.
                            inputMethodManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                            softInputHidden = true; // 标记输入法已隐藏
                        } else {
                            // 输入法已隐藏时，转发返回键
                            ((Dialog) dialog).dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
                        }
                    }
                }
            } else if (textureKey == 0x4000) {
                ((Dialog) dialog).dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_DEL));
            }
            // Every other button in the two gamepad ranges is consumed here, even when its flag
            // matched none of the branches.
            return true;
        }
        // Other keys fall through unhandled. ENTER and DPAD_CENTER re-arm the keyboard check, so
        // the next back press hides the keyboard again.
        if (KeyEvent.KEYCODE_ENTER == event.getKeyCode() || KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode()) {
            if (inputField != null && inputField.isFocusable()) {
                softInputHidden = false; // 重置状态标记
            }
        }
        return false;
    }
}
