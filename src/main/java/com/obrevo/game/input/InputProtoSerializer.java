/*
 * Turns game input into serialized protobuf messages: each public build method fills one shared
 * OneInputOPData builder for a single device kind (XInput gamepad, keyboard, mouse, touch or
 * sensor), sets the matching op device and returns the message bytes. The builder is created on
 * first use and reused, and each instance build method clears it first so fields from an earlier
 * call do not carry into the next message. Touch points are built by the static buildTouchPoint
 * and then passed as a list to buildTouchData. On an exception a build method prints the trace,
 * passes an error code to the optional failure listener and returns null.
 */
package com.obrevo.game.input;

import android.view.MotionEvent;

import com.obrevo.mobile.entity.Inputv2;
import com.obrevo.mobile.entity.ProtobufSerializEnum;
import com.obrevo.mobile.protocol.ProtobufSerializeFailListener;
import com.obrevo.mobile.utils.TAGUtils;

import java.util.List;

public class InputProtoSerializer {

    private static final String TAG = TAGUtils.buildLogTAG("ProtoBufUtilsV2");
    /**
     * Marked volatile so the double-checked lock in getInstance sees a fully constructed instance.
     */
    private static volatile InputProtoSerializer instance = null;
    /**
     * Created by getOpDataBuilder and shared by all instance build methods; once set it is never
     * replaced.
     */
    private Inputv2.OneInputOPData.Builder opDataBuilder = null;
    /**
     * Receives error codes from notifyFailure; while it is null, failures are only printed.
     */
    public ProtobufSerializeFailListener failListener;

    private InputProtoSerializer() {

    }

    /**
     * Returns the one shared builder and creates it on the first call; callers must clear it
     * before filling it.
     */
    private Inputv2.OneInputOPData.Builder getOpDataBuilder() {
        if (opDataBuilder == null) {
            opDataBuilder = Inputv2.OneInputOPData.newBuilder();
        }
        return opDataBuilder;
    }


    /**
     * The check outside the lock skips locking once the instance exists, and the check inside the
     * lock stops two threads that both saw null from each creating one.
     */
    public static InputProtoSerializer getInstance() {
        if (instance == null) {
            synchronized (InputProtoSerializer.class) {
                if (instance == null) {
                    instance = new InputProtoSerializer();
                }
            }
        }
        return instance;
    }


    private void setFailListener(ProtobufSerializeFailListener failListener) {
        this.failListener = failListener;
    }


    /**
     * Builds one XInput gamepad message. The keyCode only chooses the field: 1048576 writes value
     * to the left trigger, 1048577 to the right trigger, and any other code writes value as the
     * button field, so keyCode 19 with value 5 sends buttons 5 and the 19 itself is not sent.
     */
    public final byte[] buildGamePadData(int gamepadDeviceId, int keyCode, int value) {
        byte[] bArr = null;
        try {
            Inputv2.OneInputOPData.Builder opDataBuilder = getOpDataBuilder();
            opDataBuilder.clear();
            Inputv2.OneInputOPData.GamePad.Builder gamePadBuilder = opDataBuilder.getGamePadBuilder();
            gamePadBuilder.clear();
            gamePadBuilder.setUserIndex(gamepadDeviceId);
            switch (keyCode) {
                case 1048576:
                    gamePadBuilder.setBLeftTrigger(value);
                    break;
                case 1048577:
                    gamePadBuilder.setBRightTrigger(value);
                    break;
                default:
                    gamePadBuilder.setWButtons(value);
                    break;
            }
            opDataBuilder.setOpDevice(Inputv2.OpMappingDevice.OP_MAPPING_DEV_XINPUT);
            return opDataBuilder.build().toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            notifyFailure(ProtobufSerializEnum.xinput_key, e);
            return bArr;
        }
    }


    /**
     * Builds one XInput message with a thumbstick position: stick 8199 fills the left stick x and
     * y, 8200 the right stick, and any other stick value sends only the user index with no axis
     * data.
     */
    public final byte[] buildJoystickData(int userIndex, int stick, int x, int y) {
        try {
            Inputv2.OneInputOPData.Builder opDataBuilder = getOpDataBuilder();
            opDataBuilder.clear();
            Inputv2.OneInputOPData.GamePad.Builder gamePadBuilder = opDataBuilder.getGamePadBuilder();
            gamePadBuilder.clear();
            gamePadBuilder.setUserIndex(userIndex);
            if (stick == 8199) {
                gamePadBuilder.setSThumbLX(x);
                gamePadBuilder.setSThumbLY(y);
            } else if (stick == 8200) {
                gamePadBuilder.setSThumbRX(x);
                gamePadBuilder.setSThumbRY(y);
            }
            opDataBuilder.setOpDevice(Inputv2.OpMappingDevice.OP_MAPPING_DEV_XINPUT);
            return opDataBuilder.build().toByteArray();
        } catch (Exception e) {
            // Failures here use the joystick error code, not the key code used by
            // buildGamePadData.
            e.printStackTrace();
            notifyFailure(ProtobufSerializEnum.xinput_joystick, e);
            byte[] bArr = null;
            return bArr;
        }
    }


    /**
     * Builds one keyboard message: keyCode is translated through KeyCodeMap.keyMap before being
     * set, and action 0 or 8210 sends the key as pressed while any other action, such as 1, sends
     * it as released.
     */
    public final byte[] buildKeyboardData(int keyCode, int action) {
        byte[] bArr = null;
        try {
            Inputv2.OneInputOPData.Builder opDataBuilder = getOpDataBuilder();
            opDataBuilder.clear();
            opDataBuilder.setOpDevice(Inputv2.OpMappingDevice.OP_MAPPING_DEV_KEYBOARD);
            Inputv2.OneInputOPData.KeyBoad.Builder keyBuilder = opDataBuilder.getKeyBuilder();
            keyBuilder.clear();
            keyBuilder.setKey(KeyCodeMap.keyMap.get(keyCode));
            if (action == 0 || action == 8210) {
                keyBuilder.setStat(true);
            } else {
                keyBuilder.setStat(false);
            }
            return opDataBuilder.build().toByteArray();
        } catch (Exception e) {
            // Any exception from the key lookup or the build ends here, reports the keyboard error
            // code and returns null.
            e.printStackTrace();
            notifyFailure(ProtobufSerializEnum.keyboard, e);
            return bArr;
        }
    }


    /**
     * Takes the action and coordinates from a MotionEvent; the int casts truncate the float x and
     * y toward zero, so 12.8 becomes 12.
     */
    private byte[] buildMouseEventData(int keyCode, MotionEvent event) {
        return buildMouseData(keyCode, event.getAction(), (int) event.getX(), (int) event.getY());
    }


    /**
     * Builds one mouse message. keyCode picks the button or wheel direction, with two accepted
     * codes for each, the action picks down or up, and x and y go to both the mouse and the cursor
     * position. For example keyCode 8194 with action 1 gives MOUSE_BUTTON_LEFT_UP at the given
     * point.
     */
    public final byte[] buildMouseData(int keyCode, int action, int x, int y) {
        byte[] bArr;
        bArr = null;
        try {
            Inputv2.OneInputOPData.Builder opDataBuilder = getOpDataBuilder();
            opDataBuilder.clear();
            opDataBuilder.setOpDevice(Inputv2.OpMappingDevice.OP_MAPPING_DEV_MOUSE);
            Inputv2.OneInputOPData.Mouse.Builder mouseBuilder = opDataBuilder.getMouseBuilder();
            mouseBuilder.clear();
            // action 0 or 8210 means pressed, anything else released
            boolean pressed = action == 0 || action == 8210;
            Inputv2.OneInputOPData.MouseAction m;
            switch (keyCode) {
                case 1:
                case 8194:
                    if (pressed) {
                        m = Inputv2.OneInputOPData.MouseAction.MOUSE_BUTTON_LEFT_DOWN;
                    } else {
                        m = Inputv2.OneInputOPData.MouseAction.MOUSE_BUTTON_LEFT_UP;
                    }
                    break;

                case 0:
                case 8195:
                    if (pressed) {
                        m = Inputv2.OneInputOPData.MouseAction.MOUSE_BUTTON_RIGHT_DOWN;
                    } else {
                        m = Inputv2.OneInputOPData.MouseAction.MOUSE_BUTTON_RIGHT_UP;
                    }
                    break;

                case -1:
                case 8196:
                    if (pressed) {
                        m = Inputv2.OneInputOPData.MouseAction.MOUSE_BUTTON_MIDDLE_DOWN;
                    } else {
                        m = Inputv2.OneInputOPData.MouseAction.MOUSE_BUTTON_MIDDLE_UP;
                    }
                    break;

                // Wheel codes ignore the action: 120 or 8197 sends MOUSE_WHEEL with wheel 120, and
                // -120 or 8198 sends wheel -120.
                case 120:
                case 8197:
                    m = Inputv2.OneInputOPData.MouseAction.MOUSE_WHEEL;
                    mouseBuilder.setWheel(120);
                    break;
                case -120:
                case 8198:
                    mouseBuilder.setWheel(-120);
                    m = Inputv2.OneInputOPData.MouseAction.MOUSE_WHEEL;
                    break;
                // A code not listed above still produces a message, with action MOUSE_BEGIN and
                // the position.
                default:
                    m = Inputv2.OneInputOPData.MouseAction.MOUSE_BEGIN;
                    break;
            }
            mouseBuilder.setAction(m);
            // In this method the mouse position and the cursor position carry the same x and y.
            Inputv2.CoordinatePos.Builder mousePosBuilder = mouseBuilder.getMousePosBuilder();
            mousePosBuilder.setX(x);
            mousePosBuilder.setY(y);
            mouseBuilder.setMousePos(mousePosBuilder);
            mouseBuilder.getCursorPosBuilder().setX(x);
            mouseBuilder.getCursorPosBuilder().setY(y);
            return opDataBuilder.build().toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            notifyFailure(ProtobufSerializEnum.mous_key, e);
            return bArr;
        }
    }


    /**
     * Builds one MOUSE_MOV message; the float coordinates are cast to int, which truncates toward
     * zero (-3.7 becomes -3), and the cursor and mouse positions get the same values.
     */
    public final byte[] buildMouseMoveData(float x, float y) {
        try {
            Inputv2.OneInputOPData.Builder opDataBuilder = getOpDataBuilder();
            opDataBuilder.clear();
            opDataBuilder.setOpDevice(Inputv2.OpMappingDevice.OP_MAPPING_DEV_MOUSE);
            Inputv2.OneInputOPData.Mouse.Builder mouseBuilder = opDataBuilder.getMouseBuilder();
            mouseBuilder.clear();
            mouseBuilder.setAction(Inputv2.OneInputOPData.MouseAction.MOUSE_MOV);
            mouseBuilder.getCursorPosBuilder().setX((int)x);
            mouseBuilder.getCursorPosBuilder().setY((int)y);
            mouseBuilder.getMousePosBuilder().setX((int)x);
            mouseBuilder.getMousePosBuilder().setY((int)y);
            return opDataBuilder.build().toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            notifyFailure(ProtobufSerializEnum.mouse_move, e);
            return null;
        }
    }


    /**
     * Converts one pointer into a TouchPoint without using the shared builder, so it can be called
     * for each pointer before buildTouchData. pointAction 0 to 6 maps to the matching action and
     * any other value falls back to ACTION_UP; status is 2 when isDown and 1 otherwise, so
     * pointAction 5 with isDown true gives ACTION_POINTER_DOWN with status 2.
     */
    public static Inputv2.OneInputOPData.TouchPoint buildTouchPoint(int pointAction, int id, float x, float y, boolean isDown) {
        Inputv2.OneInputOPData.ToucAction pointTo;
        switch (pointAction) {
            case 0:
                pointTo = Inputv2.OneInputOPData.ToucAction.ACTION_DOWN;
                break;
            case 1:
                pointTo = Inputv2.OneInputOPData.ToucAction.ACTION_UP;
                break;
            case 2:
                pointTo = Inputv2.OneInputOPData.ToucAction.ACTION_MOVE;
                break;
            case 3:
                pointTo = Inputv2.OneInputOPData.ToucAction.ACTION_CANCEL;
                break;
            case 4:
                pointTo = Inputv2.OneInputOPData.ToucAction.ACTION_OUTSIDE;
                break;
            case 5:
                pointTo = Inputv2.OneInputOPData.ToucAction.ACTION_POINTER_DOWN;
                break;
            case 6:
                pointTo = Inputv2.OneInputOPData.ToucAction.ACTION_POINTER_UP;
                break;

            default:
                pointTo = Inputv2.OneInputOPData.ToucAction.ACTION_UP;
                break;
        }
        return Inputv2.OneInputOPData.TouchPoint.newBuilder().setId(id).setFlags(pointTo).setX((int) x).setY((int) y).setStatus(isDown ? 2 : 1).build();
    }


    /**
     * Packs the given touch points into one touch message in list order. A null or empty list
     * returns null at once, and the failure listener is not called for it.
     */
    public final byte[] buildTouchData(List<Inputv2.OneInputOPData.TouchPoint> pointList) {
        if (pointList != null && pointList.size() > 0) {
            byte[] bArr = null;
            try {
                Inputv2.OneInputOPData.Builder opDataBuilder = getOpDataBuilder();
                opDataBuilder.clear();
                opDataBuilder.setOpDevice(Inputv2.OpMappingDevice.OP_MAPPING_DEV_TOUCH);
                Inputv2.OneInputOPData.TouchPoints.Builder touchPointsBuilder = opDataBuilder.getTouchPointsBuilder();
                touchPointsBuilder.clear();
                for (final Inputv2.OneInputOPData.TouchPoint touchPoint : pointList) {
                    touchPointsBuilder.addTouchPoints(touchPoint);
                }
                return opDataBuilder.build().toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
                notifyFailure(ProtobufSerializEnum.touch, e);
                return bArr;
            }
        } else {
            return null;
        }
    }


    /**
     * Builds one sensor message. sensorType selects the SensorType through the chain below; axis
     * is sent as the rotation and x, y, z as the vector whatever the type. A type not in the chain
     * leaves the sensor field unset after the clear, and the device stays SENSOR.
     */
    public final byte[] buildSensorData(int axis, int sensorType, int x, int y, int z) {
        byte[] bArr;
        bArr = null;
        try {
            Inputv2.OneInputOPData.Builder opDataBuilder = getOpDataBuilder();
            opDataBuilder.clear();
            opDataBuilder.setOpDevice(Inputv2.OpMappingDevice.OP_MAPPING_DEV_SENSOR);
            Inputv2.OneInputOPData.SensorData.Builder sensorDataBuilder = opDataBuilder.getSensorDataBuilder();
            sensorDataBuilder.clear();
            if (sensorType == 12289) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_GYROSCOPE);
            } else if (sensorType == 12290) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_ROTATION_VECTOR);
            } else if (sensorType == 12291) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_UNKOWN);
            } else if (sensorType == 12292) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_ACCELEROMETER);
            } else if (sensorType == 12293) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_MAGNETIC_FIELD);
            } else if (sensorType == 12295) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_LIGHT);
            } else if (sensorType == 12296) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_PRESSURE);
            } else if (sensorType == 12297) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_TEMPERATURE);
            } else if (sensorType == 12304) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_PROXIMITY);
            } else if (sensorType == 12305) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_GRAVITY);
            } else if (sensorType == 12306) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_LINEAR_ACCELERATION);
            } else if (sensorType == 12307) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_RELATIVE_HUMIDITY);
            } else if (sensorType == 12308) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_AMBIENT_TEMPERATURE);
            } else if (sensorType == 12309) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_MAGNETIC_FIELD_UNCALIBRATED);
            } else if (sensorType == 12310) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_GAME_ROTATION_VECTOR);
            } else if (sensorType == 12311) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_GYROSCOPE_UNCALIBRATED);
            } else if (sensorType == 12312) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_SIGNIFICANT_MOTION);
            } else if (sensorType == 12313) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_STEP_DETECTOR);
            } else if (sensorType == 12320) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_STEP_COUNTER);
            } else if (sensorType == 12321) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_GEOMAGNETIC_ROTATION_VECTOR);
            } else if (sensorType == 12322) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_HEART_RATE);
            } else if (sensorType == 12323) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_TILT_DETECTOR);
            } else if (sensorType == 12324) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_WAKE_GESTURE);
            } else if (sensorType == 12325) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_GLANCE_GESTURE);
            } else if (sensorType == 12326) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_PICK_UP_GESTURE);
            } else if (sensorType == 12327) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_WRIST_TILT_GESTURE);
            } else if (sensorType == 12328) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_DEVICE_ORIENTATION);
            } else if (sensorType == 12329) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_POSE_6DOF);
            } else if (sensorType == 12336) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_STATIONARY_DETECT);
            } else if (sensorType == 12337) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_MOTION_DETECT);
            } else if (sensorType == 12338) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_HEART_BEAT);
            } else if (sensorType == 12339) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_DYNAMIC_SENSOR_META);
            } else if (sensorType == 12340) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_LOW_LATENCY_OFFBODY_DETECT);
            } else if (sensorType == 12341) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_ACCELEROMETER_UNCALIBRATED);
            } else if (sensorType == 12342) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_HINGE_ANGLE);
            } else if (sensorType == 12343) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_PICOVR_SENSOR);
            } else if (sensorType == 12544) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_SCALE_RATIO);
            } else if (sensorType == 12288) {
                opDataBuilder.setOpDevice(Inputv2.OpMappingDevice.OP_MAPPING_DEV_KEEP_ALIVE);
            } else if (sensorType == 12294) {
                sensorDataBuilder.setSensor(Inputv2.OneInputOPData.SensorType.TYPE_ORIENTATION);
            }

            sensorDataBuilder.setRotation(axis);

            sensorDataBuilder.getVector3Builder().setX(x);
            sensorDataBuilder.getVector3Builder().setY(y);
            sensorDataBuilder.getVector3Builder().setZ(z);
            return opDataBuilder.build().toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            // All sensor types report failures with the onGyroscope code.
            notifyFailure(ProtobufSerializEnum.onGyroscope, e);
            return bArr;
        }
    }

    /**
     * Reads the field once into a local so the null check and the call use the same listener.
     */
    private void notifyFailure(ProtobufSerializEnum errCode, Exception e) {
        ProtobufSerializeFailListener listener = this.failListener;
        if (listener != null) {
            listener.happenFailed(errCode, e);
        }
    }
}
