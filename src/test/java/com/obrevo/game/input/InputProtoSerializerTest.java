/*
 * Builds each kind of input message with the shared InputProtoSerializer and parses the bytes back
 * with OneInputOPData.parseFrom, asserting the device type and the fields each build method fills.
 * The serializer instance is reused across calls, so the tests also check that a field set by one
 * call does not show up in the next.
 */
package com.obrevo.game.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.obrevo.mobile.entity.Inputv2;
import com.obrevo.mobile.entity.Inputv2.OneInputOPData;
import com.obrevo.mobile.entity.WLinkConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Every input kind of the new protocol, parsed back with the Inputv2 classes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InputProtoSerializerTest {

    private final InputProtoSerializer serializer = InputProtoSerializer.getInstance();

    @Test
    public void gamePadButtonsCarryTheHeldMaskAndTriggersTheirLevelOnly() throws Exception {
        // The third argument is the held-buttons mask: 0x1000 | 0x20 = 0x1020, which comes back
        // unchanged in wButtons, with user index 1 and the XInput device.
        OneInputOPData button = OneInputOPData.parseFrom(serializer.buildGamePadData(1, KeyEvent.KEYCODE_BUTTON_A, 0x1000 | 0x20));
        assertEquals(Inputv2.OpMappingDevice.OP_MAPPING_DEV_XINPUT, button.getOpDevice());
        assertEquals(1, button.getGamePad().getUserIndex());
        assertEquals(0x1020, button.getGamePad().getWButtons());

        // The builder is reused: the button mask of the call before must not leak into a trigger.
        OneInputOPData trigger = OneInputOPData.parseFrom(serializer.buildGamePadData(1, 1048577, 200));
        assertEquals(200, trigger.getGamePad().getBRightTrigger());
        // hasWButtons is false, so the 0x1020 mask from the call before was cleared, and the left
        // trigger stays unset.
        assertFalse(trigger.getGamePad().hasWButtons());
        assertFalse(trigger.getGamePad().hasBLeftTrigger());
    }

    @Test
    public void rightStickGoesToTheRightThumbFields() throws Exception {
        // Type 8200 with x 1000 and y -32768: both land unchanged in the right thumb fields,
        // including the lowest 16-bit value, and the left thumb stays unset.
        OneInputOPData.GamePad pad = OneInputOPData.parseFrom(serializer.buildJoystickData(2, 8200, 1000, -32768)).getGamePad();
        assertEquals(2, pad.getUserIndex());
        assertEquals(1000, pad.getSThumbRX());
        assertEquals(-32768, pad.getSThumbRY());
        assertFalse(pad.hasSThumbLX());
    }

    @Test
    public void keyboardKeysAreSentAsVirtualKeyCodes() throws Exception {
        OneInputOPData down = OneInputOPData.parseFrom(serializer.buildKeyboardData(KeyEvent.KEYCODE_A, 8210));
        assertEquals(Inputv2.OpMappingDevice.OP_MAPPING_DEV_KEYBOARD, down.getOpDevice());
        // KEYCODE_A goes out as 0x41 and KEYCODE_ENTER as 0x0D; with 8210 stat is true, with 8211
        // false.
        assertEquals(0x41, down.getKey().getKey());
        assertTrue(down.getKey().getStat());

        OneInputOPData up = OneInputOPData.parseFrom(serializer.buildKeyboardData(KeyEvent.KEYCODE_ENTER, 8211));
        assertEquals(0x0D, up.getKey().getKey());
        assertFalse(up.getKey().getStat());
    }

    @Test
    public void mouseButtonsWheelAndMove() throws Exception {
        OneInputOPData.Mouse left = OneInputOPData.parseFrom(serializer.buildMouseData(8194, 8211, 10, 20)).getMouse();
        // The x and y arguments fill both mousePos and cursorPos; 8194 with 8211 gives
        // MOUSE_BUTTON_LEFT_UP.
        assertEquals(OneInputOPData.MouseAction.MOUSE_BUTTON_LEFT_UP, left.getAction());
        assertEquals(10, left.getMousePos().getX());
        assertEquals(20, left.getCursorPos().getY());

        OneInputOPData.Mouse wheel = OneInputOPData.parseFrom(serializer.buildMouseData(8198, 8210, 0, 0)).getMouse();
        assertEquals(OneInputOPData.MouseAction.MOUSE_WHEEL, wheel.getAction());
        // Type 8198 with 8210 gives a wheel value of -120.
        assertEquals(-120, wheel.getWheel());

        OneInputOPData move = OneInputOPData.parseFrom(serializer.buildMouseMoveData(5.9f, 7.2f));
        assertEquals(Inputv2.OpMappingDevice.OP_MAPPING_DEV_MOUSE, move.getOpDevice());
        assertEquals(OneInputOPData.MouseAction.MOUSE_MOV, move.getMouse().getAction());
        // Floats are truncated, not rounded: 5.9 becomes 5 and 7.2 becomes 7, again written into
        // both position fields.
        assertEquals(5, move.getMouse().getCursorPos().getX());
        assertEquals(7, move.getMouse().getMousePos().getY());
    }

    @Test
    public void allTouchPointsTravelInOneMessage() throws Exception {
        // Both points travel in one message's touchPoints list, kept in the order given.
        OneInputOPData touch = OneInputOPData.parseFrom(serializer.buildTouchData(Arrays.asList(
                InputProtoSerializer.buildTouchPoint(2, 0, 100.7f, 200f, true),
                InputProtoSerializer.buildTouchPoint(6, 1, 300f, 400f, false))));
        assertEquals(Inputv2.OpMappingDevice.OP_MAPPING_DEV_TOUCH, touch.getOpDevice());
        assertEquals(2, touch.getTouchPoints().getTouchPointsCount());
        OneInputOPData.TouchPoint first = touch.getTouchPoints().getTouchPoints(0);
        // For the first point, action 2 becomes ACTION_MOVE and x 100.7 is truncated to 100.
        assertEquals(OneInputOPData.ToucAction.ACTION_MOVE, first.getFlags());
        assertEquals(100, first.getX());
        // Status differs between the points: 2 for the one built with true, 1 for the one built
        // with false.
        assertEquals(2, first.getStatus());
        OneInputOPData.TouchPoint second = touch.getTouchPoints().getTouchPoints(1);
        // The id is the second argument, 1, and action 6 becomes ACTION_POINTER_UP.
        assertEquals(1, second.getId());
        assertEquals(OneInputOPData.ToucAction.ACTION_POINTER_UP, second.getFlags());
        assertEquals(1, second.getStatus());
    }

    @Test
    public void sensorTypesPickTheirSensorOrTheKeepAliveDevice() throws Exception {
        // Type 12328 with rotation 90 and vector (1, 2, 3) yields a sensor-device message with
        // TYPE_DEVICE_ORIENTATION, the rotation and the vector components.
        OneInputOPData orientation = OneInputOPData.parseFrom(serializer.buildSensorData(90, 12328, 1, 2, 3));
        assertEquals(Inputv2.OpMappingDevice.OP_MAPPING_DEV_SENSOR, orientation.getOpDevice());
        assertEquals(OneInputOPData.SensorType.TYPE_DEVICE_ORIENTATION, orientation.getSensorData().getSensor());
        assertEquals(90, orientation.getSensorData().getRotation());
        assertEquals(3, orientation.getSensorData().getVector3().getZ());
        // The WLinkConstant pose type selects TYPE_POSE_6DOF.
        OneInputOPData pose = OneInputOPData.parseFrom(serializer.buildSensorData(0, WLinkConstant.SENSOR_TYPE_POSE_6DOF, 1, 2, 3));
        assertEquals(OneInputOPData.SensorType.TYPE_POSE_6DOF, pose.getSensorData().getSensor());

        // Type 12288 is sent under the keep-alive device rather than the sensor device.
        OneInputOPData keepAlive = OneInputOPData.parseFrom(serializer.buildSensorData(0, 12288, 0, 0, 0));
        assertEquals(Inputv2.OpMappingDevice.OP_MAPPING_DEV_KEEP_ALIVE, keepAlive.getOpDevice());
    }
}
