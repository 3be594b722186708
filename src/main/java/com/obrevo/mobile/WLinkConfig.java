/*
 * Forwards each call from the host app to the static API of GameSdk, or to GameDelegate for
 * surface setup. Each method that uses GameSdk calls GameSdk.getInstance() and discards the result
 * before its static call, and new wrappers should keep that order. initSurfaceView stores the
 * Application in this class and in GameSdk before it hands the surface to GameDelegate. Five input
 * wrappers log each event only when openOperateLog is set. Most methods are static, but
 * startGame(), switchAVC_new, getSDKVersion and the two-argument setAVLagThreshold need an
 * instance from getInstance().
 */
package com.obrevo.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;

import com.obrevo.game.control.GameDelegate;
import com.obrevo.game.control.GameSdk;
import com.obrevo.mobile.game.GameListener;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.mobile.view.MyLog;

/**
 * The class holds only static fields, so every instance from getInstance() forwards the same way.
 */
public class WLinkConfig {
    private static volatile WLinkConfig instance;
    /**
     * This is public and set only in initSurfaceView here, so it stays null until that method has
     * run.
     */
    public static Context application;
    /**
     * The tag is built once through TAGUtils and is used only by the debug logs that
     * openOperateLog gates.
     */
    private static String TAG = TAGUtils.buildLogTAG("WLinkConfig");
    /**
     * This is public and mutable and false by default; when true, the gamepad button, gamepad
     * axis, keyboard, touch and mouse wrappers log each event before they forward it.
     */
    public static boolean openOperateLog = false;

    /**
     * 获取SDK唯一实例
     */
    public static WLinkConfig getInstance() {
        // The first check skips the lock once the instance exists; the second check, inside the
        // lock, stops two threads from each building one, and the volatile field makes the
        // finished object visible to other threads.
        if (instance == null) {
            synchronized (WLinkConfig.class) {
                if (instance == null) {
                    instance = new WLinkConfig();
                }
            }
        }

        return instance;
    }

    /**
     * The constructor is private, so getInstance() is the only way to get an instance.
     */
    private WLinkConfig() {
    }

    /**
     * Debug模式开关
     */
    public static void openDebug(boolean debug) {
        // Only the MyLog flag changes and GameSdk is not touched, so this works before
        // initSurfaceView.
        MyLog.ISDEBUG = debug;
    }

    /**
     * 初始化SurfaceView
     */
    public static void initSurfaceView(Application application, Activity activity, SurfaceView surfaceView, int newop, GameListener gameListener) {
        // The same Application is stored here and in GameSdk.application, and both are set before
        // GameDelegate.initSurfaceView runs.
        WLinkConfig.application = application;
        GameSdk.getInstance();
        // Logs the version at info level with a fixed tag, whatever openOperateLog or the debug
        // flag is set to.
        Log.i("WLink_SDK_VERSION--", GameSdk.getVersion());
        GameSdk.application = application;
        GameDelegate.getInstance();
        // The activity, surface view, mode value and listener all go to GameDelegate, not to
        // GameSdk.
        GameDelegate.initSurfaceView(application, activity, surfaceView, newop, gameListener);
    }

    /**
     * 启动游戏（测试） 该方法可不用
     */
    @Deprecated
    public void startGame() {
        GameSdk.getInstance();
        // Reaches GameSdk.startGameTest, which is a separate call from the static
        // startGame(String) below.
        GameSdk.startGameTest();
    }


    /**
     * 设置游戏码率显示
     */
    public static String setBitrateByLevel(int newop) {
        GameSdk.getInstance();
        // Forwards to GameSdk.setGameDisplay and returns its string unchanged.
        return GameSdk.setGameDisplay(newop);
    }

    /**
     * 退出游戏
     */
    public static void exitGame(boolean exit) {
        GameSdk.getInstance();
        GameSdk.exitGame(exit);
    }

    /**
     * 退出游戏
     */
    public static void exitGame() {
        GameSdk.getInstance();
        // exitGame() behaves exactly like exitGame(true).
        GameSdk.exitGame(true);
    }

    /**
     * 预留方法
     */
    public static void setVideoScreen(Context context, int type) {
        GameSdk.getInstance();
        // The context and type are passed through unchanged.
        GameSdk.setVideoScreen(context, type);
    }

    /**
     * 预留方法
     */
    public static void setResolution(Context context, int width, int height) {
        GameSdk.getInstance();
        GameSdk.setResolution(context, width, height);
    }

    /**
     * 预留方法
     */
    public static void setFPS(Context context, int fps) {
        GameSdk.getInstance();
        GameSdk.setFPS(context, fps);
    }

    /**
     * 设置码率
     */
    public static void setBitrate(Context context, int newop) {
        GameSdk.getInstance();
        GameSdk.setBitrate(context, newop);
    }

    /**
     * 发送字符串到Game
     */
    public static void sendMSGToGame(String msg) {
        GameSdk.getInstance();
        GameSdk.sendMSGToGame(msg);
    }

    /**
     * 震动开关
     */
    public static void OpenVibration(Context context, boolean open) {
        GameSdk.getInstance();
        GameSdk.OpenVibration(context, open);
    }

    /**
     * 预留方法
     */
    public static void setCmdToGame(Context context, String cmd) {
        GameSdk.getInstance();
        GameSdk.setCmdToGame(context, cmd);
    }

    /**
     * 预留方法
     */
    public static void initMimeType(Context context, int newop) {
        GameSdk.getInstance();
        GameSdk.initMimeType(context, newop);
    }

    /**
     * 设置UDP
     */
    public static void setUDP(Context context, int udp) {
        GameSdk.getInstance();
        GameSdk.setUDP(context, udp);
    }

    /**
     * 用于onPause方法
     */
    public static void onPause() {
        GameSdk.getInstance();
        GameSdk.onPause();
    }

    /**
     * 用于onResume方法
     */
    public static void onResume() {
        GameSdk.getInstance();
        GameSdk.onResume();
    }

    /**
     * 连接服务器
     */
    public static void connectServer(String host, int port, int secondPort, String ak, String token, int mode, int flags) {
        GameSdk.getInstance();
        // The seven-argument form; the eight-argument overload below also passes the enabled flag.
        GameSdk.connectServer(host, port, secondPort, ak, token, mode, flags);
    }

    /**
     * 设置接收数据时间
     */
    public static void setReceiveDateTime(Context context, int newop) {
        GameSdk.getInstance();
        GameSdk.setReceiveDateTime(context, newop);
    }

    /**
     * 游戏手柄按键事件
     *
     * @param userIndex 手柄id
     * @param keyCode   事件编号
     * @param action    事件操作码，如点击、抬起等
     */
    public static void onGamePadButton(int userIndex, int keyCode, int action) {
        // The log string is built only when the flag is on, so input forwarding does no extra work
        // when logging is off.
        if (openOperateLog)
            Log.d(TAG, "onGamePadButton: user_index=" + userIndex + "\n"
                    + "keycode=" + keyCode + "\n"
                    + "action=" + action);
        // Forwarding happens whether or not the event was logged.
        GameSdk.getInstance();
        GameSdk.onGamePadButton(userIndex, keyCode, action);
    }

    /**
     * 游戏手柄滑动操作事件
     *
     * @param userIndex  手柄id
     * @param type       事件编号
     * @param xValue     x数据
     * @param yValue     y数据
     */
    public static void onGamePadAxis(int userIndex, int type, int xValue, int yValue) {
        if (openOperateLog)
            Log.d(TAG, "onGamePadAxis: user_index=" + userIndex + "\n"
                    + "type=" + type + "\n"
                    + "xValue=" + xValue + "\n"
                    + "yValue=" + yValue);
        GameSdk.getInstance();
        GameSdk.onGamePadAxis(userIndex, type, xValue, yValue);
    }

    /**
     * 发送键盘事件
     *
     * @param keyCode   事件编号
     * @param action    事件操作码
     */
    public static void onKeyBoardEvent(int keyCode, int action) {
        if (openOperateLog)
            Log.d(TAG, "onKeyBoardEvent: " + "keyCode=" + keyCode + "\n"
                    + "action=" + action);
        GameSdk.getInstance();
        GameSdk.onKeyBoardEvent(keyCode, action);
    }

    /**
     * 发送触屏事件
     *
     * @param event 触屏事件
     */
    public static void onCustomTouchEvent(MotionEvent event) {
        // event.toString() runs only when logging is on.
        if (openOperateLog)
            Log.d(TAG, "onCustomTouchEvent: " + event.toString());
        GameSdk.getInstance();
        GameSdk.onCustomTouchEvent(event);
    }

    /**
     * 发送鼠标事件
     *
     * @param keyCode 事件编号
     * @param action  事件操作码
     * @param xValue  x数据
     * @param yValue  y数据
     */
    public static void onCustomMouseEvent(int keyCode, int action, int xValue, int yValue) {
        // The logged text includes keyCode, xValue and yValue.
        if (openOperateLog)
            Log.d(TAG, "onCustomMouseEvent: " + "keyCode=" + keyCode + "\n"
                    + "xValue=" + xValue + "\n"
                    + "yValue=" + yValue);
        GameSdk.getInstance();
        GameSdk.onCustomMouseEvent(keyCode, action, xValue, yValue);
    }

    /**
     * 切换AVC特征码
     */
    public void switchAVC_new(boolean useNew) {
        // This is an instance method, so it needs getInstance() first.
        GameSdk.getInstance();
        GameSdk.switchAVC_new(useNew);
    }

    /**
     * 获取SDK版本号
     */
    public String getSDKVersion() {
        GameSdk.getInstance();
        // Uses the same GameSdk.getVersion() call that initSurfaceView logs, so it returns that
        // logged string.
        return GameSdk.getVersion();
    }

    /**
     * 添加SurfaceTexture
     */
    public static void addSurfaceTexture(SurfaceTexture surfaceTexture) {
        GameSdk.getInstance();
        GameSdk.addSurfaceTexture(surfaceTexture);
    }

    /**
     * 添加Surface
     */
    public static void addSurface(Surface surface) {
        GameSdk.getInstance();
        GameSdk.addSurface(surface);
    }

    /**
     * 设置视频流暂停等待状态，权重参数默认80
     */
    public static void setAVLagThreshold(int threshold) {
        GameSdk.getInstance();
        // Supplies 80 as the second value, so setAVLagThreshold(5) forwards the same pair as
        // getInstance().setAVLagThreshold(5, 80).
        GameSdk.setAVLagThreshold(threshold, 80);
    }

    /**
     * 设置视频流暂停等待状态
     * value 权重参数
     */
    public void setAVLagThreshold(int threshold, int value) {
        GameSdk.getInstance();
        GameSdk.setAVLagThreshold(threshold, value);
    }

    /**
     * 设置解码失败次数
     */
    public static void setDecodeFailedTime(int newop) {
        GameSdk.getInstance();
        GameSdk.setDecodeFailedTime(newop);
    }

    /**
     * 启动游戏
     */
    public static void startGame(String gameId) {
        GameSdk.getInstance();
        GameSdk.startGame(gameId);
    }

    /**
     * 连接服务器
     */
    public static void connectServer(String host, int port, int secondPort, String ak, String token, int mode, int flags, boolean enabled) {
        GameSdk.getInstance();
        // The extra enabled flag goes to GameSdk's eight-argument connectServer.
        GameSdk.connectServer(host, port, secondPort, ak, token, mode, flags, enabled);
    }

    /**
     * 发送透传数据
     *
     * @param data   字节数据
     * @param length 数据大小
     */
    public static void sendDataToGame(byte[] data, int length) {
        GameSdk.getInstance();
        GameSdk.sendDataToGame(data, length);
    }

    /**
     * 是否开启低延时
     */
    public static void enableLowDelayAudio(boolean enable) {
        GameSdk.getInstance();
        GameSdk.enableLowDelayAudio(enable);
    }

    /**
     * 发送重力感应数据
     */
    public static void sendSensorData(int sensor_type, int dx, int dy, int dz) {
        GameSdk.getInstance();
        GameSdk.sendSensorData(sensor_type, dx, dy, dz);
    }

    /**
     * 动态管理码率
     */
    public static void autoBitrateAdjust(int newop) {
        GameSdk.getInstance();
        GameSdk.autoBitrateAdjust(newop);
    }

    /**
     * 开启和关闭重传
     */
    public static void switchDataRetransmission(boolean enable) {
        GameSdk.getInstance();
        GameSdk.switchDataRetransmission(enable);
    }

    /**
     * 开启和关闭前向纠错
     */
    public static void switchForwardErrorCorrection(boolean enable) {
        GameSdk.getInstance();
        GameSdk.switchForwardErrorCorrection(enable);
    }

    /**
     * 断开连接
     */
    public static void customeDisconnect() {
        GameSdk.getInstance();
        // The spelling differs from the GameSdk method it reaches, cusDisconnect.
        GameSdk.cusDisconnect();
    }

    /**
     * 设置帧率
     */
    public static void setFps(int newop) {
        GameSdk.getInstance();
        GameSdk.setFps(newop);
    }

    /**
     * 设置鼠标样式
     */
    public static void setCursorMode(int newop) {
        GameSdk.getInstance();
        GameSdk.setCursorMode(newop);
    }

    /**
     * 游戏输入引擎开关
     */
    public static void openNewInputMethod(boolean open) {
        GameSdk.getInstance();
        GameSdk.openNewInputMethod(open);
    }

    /**
     * 发送剪切板
     */
    public static void sendStrToClipboard(String text) {
        GameSdk.getInstance();
        GameSdk.sendStrToClipboard(text);
    }

    /**
     * 设置游戏视频分辨率
     *
     * @param width  横屏时 宽>高 竖屏时 高>宽
     * @param height
     */
    public static void setGameResolution(int width, int height) {
        GameSdk.getInstance();
        GameSdk.setGameResolution(width, height);
    }

    /**
     * 是否是1080P格式
     */
    public static void setUse1080VideoFormat(boolean use1080) {
        GameSdk.getInstance();
        GameSdk.setUse1080VideoFormat(use1080);
    }

    public static void setUseHuaweiLowlatency(boolean use) {
        GameSdk.getInstance();
        // The flag is forwarded unchanged.
        GameSdk.setUseHuaweiLowlatency(use);
    }

    public static void setGetAppExtraDataPeriodTime(int newop) {
        GameSdk.getInstance();
        // The int is passed through as given, with no checks here.
        GameSdk.setGetAppExtraDataPeriodTime(newop);
    }

    public static void setUseFixNDKRendGrayBars(boolean use) {
        GameSdk.getInstance();
        // The flag is forwarded unchanged.
        GameSdk.setUseFixNDKRendGrayBars(use);
    }

    /**
     * 超分
     */
    public static void setSrUpValue(float srUpValue) {
        GameSdk.getInstance();
        // The float is passed through with no range check here.
        GameSdk.setSrUpValue(srUpValue);
    }

    /**
     * 调整分辨率，可参照setGameResolution()方法
     */
    public static void resize(String newop) {
        GameSdk.getInstance();
        // Takes one String instead of the two ints that setGameResolution takes, and passes it
        // unchanged.
        GameSdk.resize(newop);
    }

    /**
     * 设置最大缓存
     */
    public static void setIndexQueueMaxCache(int newop) {
        GameSdk.getInstance();
        GameSdk.setIndexQueueMaxCache(newop);
    }

    /**
     * 是否保存视频
     */
    public static void openSaveVideoStream(boolean open) {
        GameSdk.getInstance();
        GameSdk.openSaveVideoStream(open);
    }

    public static void setForceUseGetRotation(boolean force) {
        GameSdk.getInstance();
        // The flag is forwarded unchanged.
        GameSdk.setForceUseGetRotation(force);
    }

    /**
     * 测试解码失败
     */
    public static void testDecodeError() {
        GameSdk.getInstance();
        // Forwards with no arguments.
        GameSdk.testDecodeError();
    }
}
