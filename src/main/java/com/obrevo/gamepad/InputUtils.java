/*
 * Tracks input devices and USB permission results for gamepads through one eagerly created
 * instance. register installs a broadcast receiver for the package's USB permission action and an
 * InputManager device listener; unregister removes both and clears all four GamePadRegistry slots.
 * When a device is removed, the listener clears the one slot whose pad owns that device ID.
 * findUsbDevice looks up a USB device by vendor and product ID and requests permission when it is
 * missing. The receiver only logs a denial.
 */
package com.obrevo.gamepad;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.InputDevice;

import com.obrevo.entities.WLCGGamePadInfo;
import com.obrevo.mobile.view.MyLog;
import com.obrevo.service.GameSdkManager;

import java.util.HashMap;

/**
 * 监听输入设备的增删，并处理USB设备权限
 */
@SuppressLint("NewApi")
public final class InputUtils {

    private static final String TAG = "InputUtils";
    private static final String USB_PERMISSION_ACTION = "com.obrevo.zennorio.USB_PERMISSION";

    /**
     * Receives the broadcast sent through findUsbDevice's PendingIntent. A missing
     * EXTRA_PERMISSION_GRANTED counts as denied through the false default. Only a denial is acted
     * on, and only by logging; a grant changes nothing.
     */
    private final BroadcastReceiver usbPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (USB_PERMISSION_ACTION.equals(intent.getAction())) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                boolean permission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                if (!permission) {
                    MyLog.i(TAG, "permission denied for device " + usbDevice);
                }
            }
        }
    };

    private final InputManager.InputDeviceListener inputDeviceListener = new InputManager.InputDeviceListener() {

        @Override
        public void onInputDeviceAdded(int deviceId) {
            MyLog.d(TAG, "InputDeviceAdded: " + deviceId);
        }

        @Override
        public void onInputDeviceRemoved(int deviceId) {
            MyLog.d(TAG, "InputDeviceRemoved: " + deviceId);
            // Scans the fixed four slots and stops at the first owner, so a device ID is cleared
            // from at most one slot. Each slot is dereferenced directly, so all four entries must
            // be non-null.
            for (int index = 0; index < 4; index++) {
                WLCGGamePadInfo gamepad = GamePadRegistry.gamePads[index];
                if (gamepad.isTheDeviceID(deviceId)) {
                    MyLog.d(TAG, "InputDeviceRemoved:" + deviceId + " index:" + index +
                            " name:" + gamepad.m_Device.getName());
                    gamepad.clear();
                    break;
                }
            }
        }

        @Override
        public void onInputDeviceChanged(int deviceId) {
            MyLog.d(TAG, "InputDeviceChanged: " + deviceId);
        }
    };

    private static final InputUtils INSTANCE = new InputUtils();

    private InputUtils() {
    }

    private static InputUtils getInstance() {
        return INSTANCE;
    }

    private void register(Context context) {
        // Only NoClassDefFoundError is caught; if it is thrown after registerReceiver has run, the
        // receiver stays registered without the device listener.
        try {
            //在广播接收器注册的地方进行注册
            IntentFilter usbPermissionFilter = new IntentFilter(USB_PERMISSION_ACTION);
            context.registerReceiver(usbPermissionReceiver, usbPermissionFilter);

            InputManager inputManager = (InputManager)context.getSystemService(Context.INPUT_SERVICE);
            inputManager.registerInputDeviceListener(inputDeviceListener, null);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
    }

    private void unregister(Context context) {
        context.unregisterReceiver(usbPermissionReceiver);

        InputManager inputManager = (InputManager)context.getSystemService(Context.INPUT_SERVICE);
        inputManager.unregisterInputDeviceListener(inputDeviceListener);

        // Runs after both listeners are removed, so every slot ends empty and no pad keeps a
        // device from the finished session.
        for (int i = 0; i < 4; i++) {
            GamePadRegistry.gamePads[i].clear();
        }
    }

    /**
     * Returns a constant false; nothing in this class changes it.
     */
    private static boolean isLegacyInputMode() {
        return false;
    }

    private static UsbDevice findUsbDevice(final InputDevice device, int vendorId, int productId) {
        // Without the application context no UsbManager can be obtained, so the lookup returns
        // null before logging anything.
        if (GameSdkManager.application == null) {
            return null;
        }
        final UsbManager usbManager =
                (UsbManager) GameSdkManager.application.getSystemService(Context.USB_SERVICE);
        final HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        for (UsbDevice usbDevice : deviceList.values()) {
            MyLog.d(TAG, "Found a UsbDevice: " + usbDevice);
            if (usbDevice.getVendorId() == vendorId && usbDevice.getProductId() == productId) {
                // The permission request is asynchronous: the matching device is returned at once
                // even while permission is pending, and the answer arrives later in
                // usbPermissionReceiver.
                if (!usbManager.hasPermission(usbDevice)) {
                    //申请usb权限
                    PendingIntent pi = PendingIntent.getBroadcast(GameSdkManager.application, 0,
                            new Intent(USB_PERMISSION_ACTION), 0);
                    usbManager.requestPermission(usbDevice, pi);
                }
                MyLog.d(TAG, "Match the UsbDevice which the device ID is " + device.getId());
                return usbDevice;
            }
        }
        // The device argument is used only for its ID in log lines; for example vendorId 1118 and
        // productId 654 are logged as VID/PID(045E/028E).
        MyLog.e(TAG, "Not found the usb device which the device ID is " + device.getId() + ", " +
                String.format("VID/PID(%04X/%04X)", vendorId, productId).toUpperCase());
        return null;
    }

}
