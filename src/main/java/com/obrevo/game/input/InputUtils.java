/*
 * Watches USB permission broadcasts and input-device add, change and remove events, and looks up
 * the UsbDevice behind an input device by vendor and product ID, requesting permission when it is
 * missing. One eagerly built instance owns both the receiver and the listener. registerListeners
 * must run before unregisterListeners on the same Context, and unregistering also clears the first
 * four KeyCodeMap.gamePads entries. Permission requests made in findUsbDevice are answered by a
 * broadcast that usbReceiver logs only when permission is denied.
 */
package com.obrevo.game.input;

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

import com.obrevo.mobile.WLinkConfig;
import com.obrevo.mobile.entity.GamePadInfo;
import com.obrevo.mobile.view.MyLog;

@SuppressLint("NewApi")
public final class InputUtils {

    private static final String usbPermissionAction = "cn.zennorio.client.betop.USB_PERMISSION";
    /**
     * Built when the class loads, so getInstance needs no null check or locking.
     */
    private static final InputUtils instance = new InputUtils();

    private static InputUtils getInstance() {
        return instance;
    }

    private InputUtils() {
    }

    private static boolean isSupported() {
        return false;
    }

    /**
     * The filter action matches the one in the PendingIntent built by findUsbDevice, so permission
     * replies reach usbReceiver. A NoClassDefFoundError from either registration is only printed,
     * and if the input-listener step throws, the receiver stays registered.
     */
    private void registerListeners(Context context) {
        try {
            IntentFilter filter = new IntentFilter("cn.zennorio.client.betop.USB_PERMISSION");
            context.registerReceiver(this.usbReceiver, filter);
            ((InputManager)context.getSystemService("input")).registerInputDeviceListener(this.deviceListener, null);
        }
        catch(NoClassDefFoundError e) {
            e.printStackTrace();
        }
    }

    /**
     * Call only after registerListeners succeeded with the same Context, because
     * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered.
     * Clearing assumes gamePads holds at least four non-null entries.
     */
    private void unregisterListeners(Context context) {
        context.unregisterReceiver(this.usbReceiver);
        ((InputManager)context.getSystemService("input")).unregisterInputDeviceListener(this.deviceListener);
        for(int index = 0; index < 4; ++index) {
            KeyCodeMap.gamePads[index].clear();
        }
    }

    /**
     * Returns the first attached device whose vendor and product IDs both match. If none matches,
     * it logs the IDs as four-digit upper-case hex (0x1A and 0x2B print as 001A/002B) and returns
     * null. A missing permission is requested asynchronously while the device is still returned at
     * once, so the caller may not be able to open it yet.
     */
    private static UsbDevice findUsbDevice(InputDevice inputDevice, int vendorId, int productId) {

        UsbManager manager = (UsbManager)(WLinkConfig.application.getSystemService("usb"));
        for(UsbDevice usbDevice: manager.getDeviceList().values()) {
            MyLog.d("InputUtils", "Found a UsbDevice: " + usbDevice);
            if(usbDevice.getVendorId() == vendorId && usbDevice.getProductId() == productId) {
                if(!manager.hasPermission(usbDevice)) {
                    PendingIntent permissionIntent = PendingIntent.getBroadcast(WLinkConfig.application, 0, new Intent("cn.zennorio.client.betop.USB_PERMISSION"), 0);
                    manager.requestPermission(usbDevice, permissionIntent);
                }

                MyLog.d("InputUtils", "Match the UsbDevice which the device ID is " + inputDevice.getId());
                return usbDevice;
            }
        }

        MyLog.e("InputUtils", "Not found the usb device which the device ID is " + inputDevice.getId() + ", " + String.format("VID/PID(%04X/%04X)", vendorId, productId).toUpperCase());
        return null;

    }
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The extras read are UsbManager's device and permission-granted keys. A granted
            // permission triggers no action here.
            if("cn.zennorio.client.betop.USB_PERMISSION".equals(intent.getAction())) {
                UsbDevice device = (UsbDevice)intent.getParcelableExtra("device");
                if(!intent.getBooleanExtra("permission", false)) {
                    MyLog.i("InputUtils", "permission denied for device " + device);
                }
            }
        }
    };

    private final InputManager.InputDeviceListener deviceListener = new InputManager.InputDeviceListener() {

        @Override
        public final void onInputDeviceAdded(int deviceId) {
            MyLog.d("InputUtils", "InputDeviceAdded: " + deviceId);
        }

        @Override
        public final void onInputDeviceChanged(int deviceId) {
            MyLog.d("InputUtils", "InputDeviceChanged: " + deviceId);
        }

        @Override
        public final void onInputDeviceRemoved(int deviceId) {
            MyLog.d("InputUtils", "InputDeviceRemoved: " + deviceId);
            for(int index = 0; index < 4; ++index) {
                GamePadInfo[] gamePads = KeyCodeMap.gamePads;
            }
        }
    };
}
