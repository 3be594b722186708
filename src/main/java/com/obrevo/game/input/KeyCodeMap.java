package com.obrevo.game.input;

import android.util.SparseIntArray;
import android.view.KeyEvent;

import com.obrevo.gamepad.GamePadRegistry;
import com.obrevo.mobile.entity.GamePadInfo;

/**
 * Key tables of the input path. Every table is a SparseIntArray, so an unmapped key gives 0.
 */
public final class KeyCodeMap {

    /**
     * Android key code -> XInput button bit (0x1 DPAD_UP .. 0x8000 Y). GameActivity ors it into the
     * held-button mask of the pad.
     */
    public static final SparseIntArray buttonMap = new SparseIntArray();

    /**
     * The XInput button bit of a key, as DialogKeyListener reads it (0x1000 A, 0x2000 B, 0x4000 X).
     * Same table as buttonMap.
     */
    public static final SparseIntArray keyMasks = buttonMap;

    /**
     * Android key code -> Windows virtual-key code, sent by the new input protocol.
     */
    public static final SparseIntArray keyMap = new SparseIntArray();

    /**
     * Android key code -> keyboard op of the old input protocol (the same virtual-key codes).
     */
    public static final SparseIntArray keyboardCodes = keyMap;

    /**
     * Held-button state of the four pads, indexed by the pad's user index.
     */
    public static final GamePadInfo[] padInfos = new GamePadInfo[4];

    /**
     * The same four pads, as InputUtils names them.
     */
    public static final GamePadInfo[] gamePads = padInfos;

    static {
        for (int i = 0; i < padInfos.length; i++) {
            padInfos[i] = new GamePadInfo();
        }

        buttonMap.put(KeyEvent.KEYCODE_DPAD_UP, 0x0001);
        buttonMap.put(KeyEvent.KEYCODE_DPAD_DOWN, 0x0002);
        buttonMap.put(KeyEvent.KEYCODE_DPAD_LEFT, 0x0004);
        buttonMap.put(KeyEvent.KEYCODE_DPAD_RIGHT, 0x0008);
        buttonMap.put(KeyEvent.KEYCODE_BUTTON_START, 0x0010);
        buttonMap.put(KeyEvent.KEYCODE_BUTTON_SELECT, 0x0020);
        buttonMap.put(KeyEvent.KEYCODE_BUTTON_THUMBL, 0x0040);
        buttonMap.put(KeyEvent.KEYCODE_BUTTON_THUMBR, 0x0080);
        buttonMap.put(KeyEvent.KEYCODE_BUTTON_L1, 0x0100);
        buttonMap.put(KeyEvent.KEYCODE_BUTTON_R1, 0x0200);
        buttonMap.put(KeyEvent.KEYCODE_BUTTON_A, 0x1000);
        buttonMap.put(KeyEvent.KEYCODE_BUTTON_B, 0x2000);
        buttonMap.put(KeyEvent.KEYCODE_BUTTON_X, 0x4000);
        buttonMap.put(KeyEvent.KEYCODE_BUTTON_Y, 0x8000);
        // Generic pads (BUTTON_1..12, numbered triangle, circle, cross, square, L1, R1, L2, R2,
        // select, start, L3, R3); the triggers have no button bit.
        buttonMap.put(KeyEvent.KEYCODE_BUTTON_1, 0x8000);
        buttonMap.put(KeyEvent.KEYCODE_BUTTON_2, 0x2000);
        buttonMap.put(KeyEvent.KEYCODE_BUTTON_3, 0x1000);
        buttonMap.put(KeyEvent.KEYCODE_BUTTON_4, 0x4000);
        buttonMap.put(KeyEvent.KEYCODE_BUTTON_5, 0x0100);
        buttonMap.put(KeyEvent.KEYCODE_BUTTON_6, 0x0200);
        buttonMap.put(KeyEvent.KEYCODE_BUTTON_9, 0x0020);
        buttonMap.put(KeyEvent.KEYCODE_BUTTON_10, 0x0010);
        buttonMap.put(KeyEvent.KEYCODE_BUTTON_11, 0x0040);
        buttonMap.put(KeyEvent.KEYCODE_BUTTON_12, 0x0080);

        for (int i = 0; i < 26; i++) {
            keyMap.put(KeyEvent.KEYCODE_A + i, 0x41 + i);
        }
        for (int i = 0; i < 10; i++) {
            keyMap.put(KeyEvent.KEYCODE_0 + i, 0x30 + i);
            keyMap.put(KeyEvent.KEYCODE_NUMPAD_0 + i, 0x60 + i);
        }
        for (int i = 0; i < 12; i++) {
            keyMap.put(KeyEvent.KEYCODE_F1 + i, 0x70 + i);
        }
        keyMap.put(KeyEvent.KEYCODE_DEL, 0x08);
        keyMap.put(KeyEvent.KEYCODE_TAB, 0x09);
        keyMap.put(KeyEvent.KEYCODE_ENTER, 0x0D);
        keyMap.put(KeyEvent.KEYCODE_NUMPAD_ENTER, 0x0D);
        keyMap.put(KeyEvent.KEYCODE_BREAK, 0x13);
        keyMap.put(KeyEvent.KEYCODE_CAPS_LOCK, 0x14);
        keyMap.put(KeyEvent.KEYCODE_ESCAPE, 0x1B);
        keyMap.put(KeyEvent.KEYCODE_SPACE, 0x20);
        keyMap.put(KeyEvent.KEYCODE_PAGE_UP, 0x21);
        keyMap.put(KeyEvent.KEYCODE_PAGE_DOWN, 0x22);
        keyMap.put(KeyEvent.KEYCODE_MOVE_END, 0x23);
        keyMap.put(KeyEvent.KEYCODE_MOVE_HOME, 0x24);
        keyMap.put(KeyEvent.KEYCODE_DPAD_LEFT, 0x25);
        keyMap.put(KeyEvent.KEYCODE_DPAD_UP, 0x26);
        keyMap.put(KeyEvent.KEYCODE_DPAD_RIGHT, 0x27);
        keyMap.put(KeyEvent.KEYCODE_DPAD_DOWN, 0x28);
        keyMap.put(KeyEvent.KEYCODE_SYSRQ, 0x2C);
        keyMap.put(KeyEvent.KEYCODE_INSERT, 0x2D);
        keyMap.put(KeyEvent.KEYCODE_FORWARD_DEL, 0x2E);
        keyMap.put(KeyEvent.KEYCODE_META_LEFT, 0x5B);
        keyMap.put(KeyEvent.KEYCODE_META_RIGHT, 0x5C);
        keyMap.put(KeyEvent.KEYCODE_MENU, 0x5D);
        keyMap.put(KeyEvent.KEYCODE_NUMPAD_MULTIPLY, 0x6A);
        keyMap.put(KeyEvent.KEYCODE_NUMPAD_ADD, 0x6B);
        keyMap.put(KeyEvent.KEYCODE_NUMPAD_SUBTRACT, 0x6D);
        keyMap.put(KeyEvent.KEYCODE_NUMPAD_DOT, 0x6E);
        keyMap.put(KeyEvent.KEYCODE_NUMPAD_DIVIDE, 0x6F);
        keyMap.put(KeyEvent.KEYCODE_NUM_LOCK, 0x90);
        keyMap.put(KeyEvent.KEYCODE_NUM, 0x90);
        keyMap.put(KeyEvent.KEYCODE_SCROLL_LOCK, 0x91);
        keyMap.put(KeyEvent.KEYCODE_SHIFT_LEFT, 0xA0);
        keyMap.put(KeyEvent.KEYCODE_SHIFT_RIGHT, 0xA1);
        keyMap.put(KeyEvent.KEYCODE_CTRL_LEFT, 0xA2);
        keyMap.put(KeyEvent.KEYCODE_CTRL_RIGHT, 0xA3);
        keyMap.put(KeyEvent.KEYCODE_ALT_LEFT, 0xA4);
        keyMap.put(KeyEvent.KEYCODE_ALT_RIGHT, 0xA5);
        keyMap.put(KeyEvent.KEYCODE_SEMICOLON, 0xBA);
        keyMap.put(KeyEvent.KEYCODE_EQUALS, 0xBB);
        keyMap.put(KeyEvent.KEYCODE_COMMA, 0xBC);
        keyMap.put(KeyEvent.KEYCODE_MINUS, 0xBD);
        keyMap.put(KeyEvent.KEYCODE_PERIOD, 0xBE);
        keyMap.put(KeyEvent.KEYCODE_SLASH, 0xBF);
        keyMap.put(KeyEvent.KEYCODE_GRAVE, 0xC0);
        keyMap.put(KeyEvent.KEYCODE_LEFT_BRACKET, 0xDB);
        keyMap.put(KeyEvent.KEYCODE_BACKSLASH, 0xDC);
        keyMap.put(KeyEvent.KEYCODE_RIGHT_BRACKET, 0xDD);
        keyMap.put(KeyEvent.KEYCODE_APOSTROPHE, 0xDE);
    }

    private KeyCodeMap() {
    }

    /**
     * The Android key code of an event, corrected from its scan code for pads and keyboards whose
     * layout gives the wrong code (GamePadRegistry's tables).
     */
    public static int resolveKeyCode(KeyEvent event) {
        return GamePadRegistry.getKeyCodeFromScanCode(event);
    }
}
