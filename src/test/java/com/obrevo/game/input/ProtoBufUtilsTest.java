/*
 * Each ProtoBufUtils builder returns serialized bytes, and every test parses them back into a
 * OneInputOPData and checks it field by field: device kind, op, value, state and positions. Pads,
 * keyboard, mouse wheel, touch and a sensor each get one case, and no session is opened for any of
 * them.
 */
package com.obrevo.game.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.obrevo.mobile.entity.InputDev.OneInputOPData;
import com.obrevo.mobile.entity.InputDev.OneInputOPData.InputState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The old input protocol, one flat InputDev message per event. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProtoBufUtilsTest {

    private final ProtoBufUtils utils = ProtoBufUtils.getInstance();

    @Test
    public void padButtonsAndStickAxesUseTheXinputOps() throws Exception {
        // Device 3 comes back as both the op device and the XInput user index, and the mask 0x2000
        // passed in is sent unchanged as the value of op 1024.
        OneInputOPData buttons = OneInputOPData.parseFrom(utils.buildXinputKeyData(3, KeyEvent.KEYCODE_BUTTON_B, 0x2000));
        assertEquals(3, buttons.getOpDevice());
        assertEquals(3, buttons.getXinputUserIndex());
        assertEquals(1024, buttons.getInputOp());
        assertEquals(0x2000, buttons.getValue());

        // GameActivity passes (device, stick, axis, value): right stick, x axis.
        OneInputOPData axis = OneInputOPData.parseFrom(utils.buildXinputJoystickData(0, 2, 1, -300));
        // The stick and axis choice becomes an op of its own, 1029 here, while the value -300
        // passes through with its sign.
        assertEquals(1029, axis.getInputOp());
        assertEquals(-300, axis.getValue());
    }

    @Test
    public void lockKeysToggleWhileOtherKeysGoDownAndUp() throws Exception {
        OneInputOPData caps = OneInputOPData.parseFrom(utils.buildKeyboardData(0, KeyEvent.KEYCODE_CAPS_LOCK, 8210));
        // With 8210, caps lock comes back on device 1 with op 0x14 and the toggled state rather
        // than a down or up state.
        assertEquals(1, caps.getOpDevice());
        assertEquals(0x14, caps.getInputOp());
        assertEquals(InputState.OP_VK_TOGGLED, caps.getInputState());

        OneInputOPData up = OneInputOPData.parseFrom(utils.buildKeyboardData(0, KeyEvent.KEYCODE_SPACE, 8211));
        // With 8211, an ordinary key, space, comes back as op 0x20 in the up state.
        assertEquals(0x20, up.getInputOp());
        assertEquals(InputState.OP_STATE_UP, up.getInputState());
    }

    @Test
    public void mouseWheelCarriesItsStepAndBothPositions() throws Exception {
        OneInputOPData wheel = OneInputOPData.parseFrom(utils.buildMouseKeyData(0, 8197, 0, 12, 34));
        assertEquals(2, wheel.getOpDevice());
        assertEquals(515, wheel.getInputOp());
        // The value is 120 although 0 was passed, and the last two arguments, 12 and 34, fill both
        // the mouse and the cursor position.
        assertEquals(120, wheel.getValue());
        assertEquals(12, wheel.getMousePos().getX());
        assertEquals(34, wheel.getCursorPos().getY());
    }

    @Test
    public void touchSendsOnlyTheCursorPosition() throws Exception {
        OneInputOPData touch = OneInputOPData.parseFrom(utils.buildTouchData(1, 2, 7, 50.5f, 60f, true));
        assertEquals(16, touch.getOpDevice());
        assertEquals(7, touch.getXinputUserIndex());
        // The second argument becomes the value, the third the XInput user index, and the closing
        // true gives the down state.
        assertEquals(2, touch.getValue());
        assertEquals(InputState.OP_STATE_DOWN, touch.getInputState());
        // 50.5f is cut to 50, because the position is carried in whole numbers.
        assertEquals(50, touch.getCursorPos().getX());
        assertTrue(touch.hasCursorPos());
        assertFalse(touch.hasMousePos());
    }

    @Test
    public void anUnknownSensorIsStillSentAsDevice999() throws Exception {
        OneInputOPData sensor = OneInputOPData.parseFrom(utils.buildGyroscopeData(0, 12329, 1, 2, 3));
        // 12329 names no known sensor kind, yet a message is still built, on device 999, with no
        // op and the last argument, 3, as its value.
        assertEquals(999, sensor.getOpDevice());
        assertFalse(sensor.hasInputOp());
        assertEquals(3, sensor.getValue());
    }
}
