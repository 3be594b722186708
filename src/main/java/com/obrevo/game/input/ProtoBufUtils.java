/*
 * Serializes single input operations into OneInputOPData protobuf bytes: game-pad keys and sticks,
 * keyboard keys, mouse buttons, wheel and movement, touches and motion sensors. Each build method
 * clears and refills one shared, lazily created builder, then returns its bytes. On any exception
 * it returns null after printing the error and passing it to failListener when one is set. Calls
 * that overlap on different threads share that builder state. usePositionSetters chooses whether
 * positions are copied from reusable CoordinatePos builders or written through the message
 * builder's nested builders.
 */
package com.obrevo.game.input;

import android.view.MotionEvent;

import com.obrevo.mobile.entity.InputDev.CoordinatePos;
import com.obrevo.mobile.entity.InputDev.OneInputOPData;
import com.obrevo.mobile.entity.InputDev.OneInputOPData.InputState;
import com.obrevo.mobile.entity.ProtobufSerializEnum;
import com.obrevo.mobile.protocol.ProtobufSerializeFailListener;
import com.obrevo.mobile.utils.TAGUtils;

public class ProtoBufUtils {
    private static final String TAG = TAGUtils.buildLogTAG("ProtoBufUtils");
    /**
     * volatile, so the double-checked lock in getInstance publishes a fully constructed instance.
     */
    private static volatile ProtoBufUtils instance;

    /**
     * Null means failures are only printed, with no callback.
     */
    public ProtobufSerializeFailListener failListener;//序列化失败监听器

    /**
     * Shared by every build method. Each method clears it first, so no field from an earlier
     * message carries into the next.
     */
    private OneInputOPData.Builder oneInputOpBuilder;
    /**
     * Reusable position builders, one per purpose, used only when usePositionSetters is true.
     */
    private CoordinatePos.Builder touchPosBuilder;
    private CoordinatePos.Builder gyroPosBuilder;
    private CoordinatePos.Builder cursorPosBuilder;
    private CoordinatePos.Builder mousePosBuilder;
    /**
     * When false, positions go through the message builder's own nested builders. Because clear()
     * resets those too, both branches put the same x and y into the message.
     */
    private boolean usePositionSetters = true;

    private boolean isUsePositionSetters() {
        return usePositionSetters;
    }

    private void setUsePositionSetters(boolean usePositionSetters) {
        this.usePositionSetters = usePositionSetters;
    }

    private void setFailListener(ProtobufSerializeFailListener listener) {
        this.failListener = listener;
    }

    private OneInputOPData.Builder getOneInputOpBuilder() {
        if (oneInputOpBuilder == null) {
            oneInputOpBuilder = OneInputOPData.newBuilder();
        }
        return oneInputOpBuilder;
    }

    private CoordinatePos.Builder getTouchPosBuilder() {
        if (touchPosBuilder == null) {
            touchPosBuilder = CoordinatePos.newBuilder();
        }
        return touchPosBuilder;
    }

    private CoordinatePos.Builder getGyroPosBuilder() {
        if (gyroPosBuilder == null) {
            gyroPosBuilder = CoordinatePos.newBuilder();
        }
        return gyroPosBuilder;
    }

    private CoordinatePos.Builder getCursorPosBuilder() {
        if (cursorPosBuilder == null) {
            cursorPosBuilder = CoordinatePos.newBuilder();
        }
        return cursorPosBuilder;
    }

    private CoordinatePos.Builder getMousePosBuilder() {
        if (mousePosBuilder == null) {
            mousePosBuilder = CoordinatePos.newBuilder();
        }
        return mousePosBuilder;
    }

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static ProtoBufUtils getInstance() {
        if (instance == null) {
            synchronized (ProtoBufUtils.class) {
                if (instance == null) {
                    instance = new ProtoBufUtils();
                }
            }
        }
        return instance;
    }

    private ProtoBufUtils() {
    }

    /**
     * 构建Xinput key数据
     */
    public final byte[] buildXinputKeyData(int userIndex, int keyCode, int action) {
        byte[] data = null;
        try {
            OneInputOPData.Builder inputOpBuilder = getOneInputOpBuilder();
            inputOpBuilder.clear();
            inputOpBuilder.setOpDevice(3);
            inputOpBuilder.setXinputUserIndex(userIndex);
            // Device type 3. keyCode 1048576 gives op 1025, 1048577 gives 1026, and every other
            // key gives op 1024, so no other key identity reaches the message. action goes into
            // value unchanged.
            if (keyCode == 1048576) {
                inputOpBuilder.setInputOp(1025);
            } else if (keyCode == 1048577) {
                inputOpBuilder.setInputOp(1026);
            } else {
                inputOpBuilder.setInputOp(1024);
            }
            inputOpBuilder.setValue(action);
            data = inputOpBuilder.build().toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
            reportFailure(ProtobufSerializEnum.xinput_key, e);
        }
        return data;


    }

    /**
     * 构建Xinput 普通摇杆数据
     */
    public final byte[] buildXinputJoystickData(int userIndex, int axis, int stick, int value) {
        byte[] data = null;

        try {
            OneInputOPData.Builder builder = getOneInputOpBuilder();
            builder.clear();

            builder.setOpDevice(3);
            builder.setXinputUserIndex(userIndex);
            // axis 1 with stick 1 or 2 gives op 1027 or 1028, and axis 2 gives 1029 or 1030. Any
            // other combination leaves the op unset after clear(), so the message carries only the
            // device, user index and value.
            if (axis == 1) {
                if (stick == 1) {
                    builder.setInputOp(1027);
                } else if (stick == 2) {
                    builder.setInputOp(1028);
                }
            } else if (axis == 2) {
                if (stick == 1) {
                    builder.setInputOp(1029);
                } else if (stick == 2) {
                    builder.setInputOp(1030);
                }
            }
            builder.setValue(value);
            data = builder.build().toByteArray();

        } catch (Exception e) {
            e.printStackTrace();
            reportFailure(ProtobufSerializEnum.xinput_joystick, e);
        }
        return data;

    }

    /**
     * 构建键盘数据
     */
    public final byte[] buildKeyboardData(int userIndex, int keyCode, int action) {

        byte[] data = null;

        try {
            OneInputOPData.Builder inputOpBuilder = getOneInputOpBuilder();
            inputOpBuilder.clear();
            inputOpBuilder.setOpDevice(1);
            inputOpBuilder.setXinputUserIndex(userIndex);
            inputOpBuilder.setInputOp(KeyCodeMap.keyboardCodes.get(keyCode));
            // action 8210 or 0 counts as a press and anything else as a release. Key codes 115, 78
            // and 116 send toggled/untoggled states instead of down/up; for example, keyCode 115
            // with action 0 gives OP_VK_TOGGLED.
            if (action == 8210 || action == 0) {
                if (keyCode == 115 || keyCode == 78 || keyCode == 116) {
                    inputOpBuilder.setInputState(InputState.OP_VK_TOGGLED);
                } else {
                    inputOpBuilder.setInputState(InputState.OP_STATE_DOWN);
                }
            } else {
                if (keyCode == 115 || keyCode == 78 || keyCode == 116) {
                    inputOpBuilder.setInputState(InputState.OP_VK_UNTOGGLED);
                } else {
                    inputOpBuilder.setInputState(InputState.OP_STATE_UP);
                }
            }

            data = inputOpBuilder.build().toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            reportFailure(ProtobufSerializEnum.keyboard, e);
        }

        return data;
    }

    /**
     * The float coordinates are truncated to int, so 12.9 becomes 12.
     */
    private byte[] buildMotionEventData(int userIndex, int button, MotionEvent motionEvent) {
        return buildMouseKeyData(userIndex, button, motionEvent.getAction(), ((int) motionEvent.getX()), ((int) motionEvent.getY()));
    }

    /**
     * 构建鼠标键盘操作数据
     */
    public final byte[] buildMouseKeyData(int userIndex, int button, int action, int x, int y) {
        byte[] data = null;

        try {
            OneInputOPData.Builder inputOpBuilder = getOneInputOpBuilder();
            inputOpBuilder.clear();
            inputOpBuilder.setOpDevice(2);
            inputOpBuilder.setXinputUserIndex(userIndex);
            // 0 and 8195 map to op 514, 1 and 8194 to 512, and -1 and 8196 to 513. The wheel codes
            // map to 515 with a value of ±120. An unlisted button leaves the op unset, but the
            // state and positions are still sent.
            switch (button) {
                case 0: {
                    inputOpBuilder.setInputOp(514);
                    break;
                }
                case 1:
                case 8194: {
                    inputOpBuilder.setInputOp(512);
                    break;
                }
                case -120:
                case 8198: {
                    // wheel scrolled one notch down
                    inputOpBuilder.setInputOp(515);
                    inputOpBuilder.setValue(-120);
                    break;

                }
                case -1:
                case 8196: {
                    inputOpBuilder.setInputOp(513);
                    break;
                }
                case 120:
                case 8197: {
                    // wheel scrolled one notch up
                    inputOpBuilder.setInputOp(515);
                    inputOpBuilder.setValue(120);
                    break;
                }
                case 8195: {
                    inputOpBuilder.setInputOp(514);
                    break;
                }


            }
            // Uses the same press rule as the keyboard. Wheel events also get a down or up state
            // from this test.
            if (action == 8210 || action == 0) {
                inputOpBuilder.setInputState(InputState.OP_STATE_DOWN);
            } else {
                inputOpBuilder.setInputState(InputState.OP_STATE_UP);
            }

            // The cursor and mouse position fields both receive the same x and y.
            if (usePositionSetters) {
                CoordinatePos.Builder cursorPosBuilder = getCursorPosBuilder();
                cursorPosBuilder.clear();
                cursorPosBuilder.setX(x);
                cursorPosBuilder.setY(y);
                inputOpBuilder.setCursorPos(cursorPosBuilder);

                CoordinatePos.Builder mousePosBuilder = getMousePosBuilder();
                mousePosBuilder.clear();
                mousePosBuilder.setX(x);
                mousePosBuilder.setY(y);
                inputOpBuilder.setMousePos(mousePosBuilder);
            } else {
                inputOpBuilder.getCursorPosBuilder().setX(x);
                inputOpBuilder.getCursorPosBuilder().setY(y);

                inputOpBuilder.getMousePosBuilder().setX(x);
                inputOpBuilder.getMousePosBuilder().setY(y);
            }

            data = inputOpBuilder.build().toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            reportFailure(ProtobufSerializEnum.mous_key, e);
        }

        return data;
    }

    /**
     * 构建鼠标移动数据
     */
    public final byte[] buildMouseMoveData(float x, float y) {
        byte[] data = null;

        try {
            OneInputOPData.Builder inputOpBuilder = getOneInputOpBuilder();
            inputOpBuilder.clear();

            // Every move uses user index 0, op 516 and OP_STATE_DEFAULT, so moves differ only in
            // their positions. Casting truncates toward zero, so -3.7 becomes -3.
            inputOpBuilder.setOpDevice(2);
            inputOpBuilder.setXinputUserIndex(0);
            inputOpBuilder.setInputOp(516);
            inputOpBuilder.setInputState(InputState.OP_STATE_DEFAULT);

            if (usePositionSetters) {
                CoordinatePos.Builder cursorPosBuilder = getCursorPosBuilder();

                cursorPosBuilder.clear();
                cursorPosBuilder.setX(((int) x));
                cursorPosBuilder.setY(((int) y));
                inputOpBuilder.setCursorPos(cursorPosBuilder);

                CoordinatePos.Builder mousePosBuilder = getMousePosBuilder();
                mousePosBuilder.clear();
                mousePosBuilder.setX(((int) x));
                mousePosBuilder.setY(((int) y));
                inputOpBuilder.setMousePos(mousePosBuilder);
            } else {
                inputOpBuilder.getCursorPosBuilder().setX(((int) x));
                inputOpBuilder.getCursorPosBuilder().setY(((int) y));

                inputOpBuilder.getMousePosBuilder().setX(((int) x));
                inputOpBuilder.getMousePosBuilder().setY(((int) y));
            }

            data = inputOpBuilder.build().toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            reportFailure(ProtobufSerializEnum.mouse_move, e);
        }

        return data;

    }

    /**
     * 构建触摸数据
     */

    public final byte[] buildTouchData(int inputOp, int pointIndex, int id, float x, float y, boolean downOrMove) {
        byte[] bytes = null;
        try {
            OneInputOPData.Builder data = getOneInputOpBuilder();
            data.clear();
            // Touch uses device 16. pointIndex goes into value, id into the user-index field, and
            // the caller's inputOp passes through unchanged. When downOrMove is false the state is
            // OP_STATE_DEFAULT, not an up state.
            data.setOpDevice(16);
            if (downOrMove) {
                data.setInputState(InputState.OP_STATE_DOWN);
            } else {
                data.setInputState(InputState.OP_STATE_DEFAULT);
            }

            data.setXinputUserIndex(id);
            data.setInputOp(inputOp);
            data.setValue(pointIndex);
            // Only the cursor position carries the touch point, and the mouse position stays
            // unset. The lazy creation here matches getTouchPosBuilder.
            if (usePositionSetters) {
                if (touchPosBuilder == null) {
                    touchPosBuilder = CoordinatePos.newBuilder();
                }
                CoordinatePos.Builder touchPos = this.touchPosBuilder;
                touchPos.clear();
                touchPos.setX((int) x);
                touchPos.setY((int) y);
                data.setCursorPos(touchPos);
            } else {
                data.getCursorPosBuilder().setX((int) x);
                data.getCursorPosBuilder().setY((int) y);
            }

            bytes = data.build().toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            reportFailure(ProtobufSerializEnum.touch, e);
        }

        return bytes;
    }


    /**
     * 构建陀螺仪或者加速器参数
     */
    public final byte[] buildGyroscopeData(int userIndex, int sensorType, int x, int y, int value) {
        byte[] data = null;
        try {
            OneInputOPData.Builder builder = getOneInputOpBuilder();
            builder.clear();
            builder.setOpDevice(80);
            builder.setInputState(InputState.OP_STATE_DEFAULT);
            builder.setXinputUserIndex(userIndex);
            // On device 80, sensorType 12289, 12290 and 12544 give ops 1160, 1161 and 1163. Any
            // other type changes the device to 999 and leaves the op unset, and that message is
            // still serialized and returned.
            if (sensorType == 12289) {
                builder.setInputOp(1160);
            } else if (sensorType == 12290) {
                builder.setInputOp(1161);
            } else if (sensorType == 12544) {
                builder.setInputOp(1163);
            } else {
                builder.setOpDevice(999);
            }

            // x and y go into the cursor position field, and value goes into value.
            if (usePositionSetters) {
                if (gyroPosBuilder == null) {
                    gyroPosBuilder = CoordinatePos.newBuilder();
                }
                CoordinatePos.Builder gyroPos = this.gyroPosBuilder;
                gyroPos.clear();
                gyroPos.setX(x);
                gyroPos.setY(y);
                builder.setCursorPos(gyroPos);
            } else {
                builder.getCursorPosBuilder().setX(x);
                builder.getCursorPosBuilder().setY(y);
            }

            builder.setValue(value);
            data = builder.build().toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            reportFailure(ProtobufSerializEnum.onGyroscope, e);
        }

        return data;
    }

    /**
     * Called from every catch block after the stack trace has been printed.
     */
    private void reportFailure(ProtobufSerializEnum type, Exception exception) {
        if (failListener == null)
            return;

        failListener.happenFailed(type, exception);
    }
}
