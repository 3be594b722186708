package com.obrevo.mobile;

import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the native core "WLCGCore" (libWLCGCore.so; not rebuilt) under Robolectric: it
 * implements the native methods of {@link GameActivity} and hands them to {@link WLCGCore}, which
 * records them and calls back into the real GameActivity from runOnce().
 * <p>
 * Registered in src/test/resources/robolectric.properties (shadows=), which also makes Robolectric
 * instrument GameActivity. GameSdkManager is instrumented there too (instrumentedPackages=), so its
 * System.loadLibrary("WLCGCore") is a no-op. This folder (stubs/robolectric) is a test source root:
 * the shadow needs Robolectric on the class path, which the main build does not have.
 */
@Implements(GameActivity.class)
public class ShadowGameActivity {

    @RealObject
    private GameActivity realActivity;

    private WLCGCore core;

    /** The core of this GameActivity (bound by initPlug in its constructor). */
    public WLCGCore getCore() {
        return core;
    }

    @Implementation
    protected void initPlug(Object object) {
        core = WLCGCore.initPlug(object != null ? object : realActivity);
    }

    @Implementation
    protected int AndroidCmd(String command, String arg1, String arg2, String arg3) {
        return core.androidCmd(command, arg1, arg2, arg3);
    }

    @Implementation
    protected void Input(byte[] b, int len) {
        core.input("Input", b, len);
    }

    @Implementation
    protected void InputSensor(byte[] b, int len) {
        core.input("InputSensor", b, len);
    }

    @Implementation
    protected void InputV2(byte[] b, int len) {
        core.input("InputV2", b, len);
    }

    @Implementation
    protected void InputSensorV2(byte[] b, int len) {
        core.input("InputSensorV2", b, len);
    }

    @Implementation
    protected void InputString(String msg) {
        core.inputString(msg);
    }

    @Implementation
    protected void SendStartGameKey(byte[] b, int len) {
        core.sendStartGameKey(b, len);
    }

    @Implementation
    protected void SetEase(boolean mode) {
        core.setEase(mode);
    }

    @Implementation
    protected void switchAVC(boolean mediacodecs, boolean local, boolean remote) {
        core.switchAVC(mediacodecs, local, remote);
    }

    @Implementation
    protected void SendDataToGame(byte[] b, int len, int index) {
        core.sendDataToGame(b, len, index);
    }

    @Implementation
    protected boolean runOnce() {
        return core.runOnce();
    }

    @Implementation
    protected void initRender(Surface surface, int width, int height) {
        core.initRender(surface, width, height);
    }

    @Implementation
    protected static void setAdspLibPath(String adsp_lib_path1, String adsp_lib_path2) {
        WLCGCore.setAdspLibPath(adsp_lib_path1, adsp_lib_path2);
    }

    @Implementation
    protected static int loadSrEngine(String sr_so_path, String engine_bin_path, String erf_bin_path, String model_dir) {
        return WLCGCore.loadSrEngine(sr_so_path, engine_bin_path, erf_bin_path, model_dir);
    }

    @Implementation
    protected static void destroySrEngine() {
        WLCGCore.destroySrEngine();
    }
}
