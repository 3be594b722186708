package com.obrevo.game.wlcg;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.obrevo.entities.GameData;
import com.obrevo.game.callback.ResutCallBackListener;
import com.obrevo.service.ObrevoSdk;

import java.util.List;

/**
 * Static facade over ObrevoSdk. Every wrapper calls ObrevoSdk.getInstance() and drops the result
 * before the static call; keep that call first in new wrappers so all entry points run in the same
 * order. Most methods are static, but directConnection, registerInputDevice, unRegisterInputDevice
 * and both setAVLagThreshold overloads need an instance from getInstance().
 */
public class WLCGConfig {

    private static volatile WLCGConfig instance;

    /**
     * Lazy creation with a second null check inside the lock, so only the first callers ever take
     * the lock.
     */
    public static WLCGConfig getInstance() {
        if (instance == null) {
            synchronized (WLCGConfig.class) {
                if (instance == null) {
                    instance = new WLCGConfig();
                }
            }
        }
        return instance;
    }

    private WLCGConfig() {
    }

    /**
     * sdk初始化 单页面
     *
     * @param accessKey  ak
     * @param application Application
     * @param token       获取token的口令
     * @param account     游戏用户id
     */
    public static void init(@NonNull String accessKey, @NonNull Application application, @NonNull String token, @NonNull String account) {
        ObrevoSdk.getInstance();
        ObrevoSdk.init(accessKey, application, token, account);
    }

    /**
     * sdk初始化 单页面
     *
     * @param application Application
     * @param token       获取token的口令
     * @param account     游戏用户id
     */
    @Deprecated
    public static void init(@NonNull Application application, @NonNull String token, @NonNull String account) {
        ObrevoSdk.getInstance();
        // Sends null as the access key; the four-argument init passes accessKey in that position.
        ObrevoSdk.init(null, application, token, account);
    }

    /**
     * 游戏启动 单页面
     *
     * @param activity    Activity
     * @param frameLayout FrameLayout
     * @param playType    游玩模式（码率裸流）
     * @param gameId      游戏id
     * @param listener    游戏接口回调
     */
    public static void startGame(@NonNull Activity activity, @NonNull FrameLayout frameLayout, @NonNull int playType, @NonNull String gameId, @NonNull WLCGListener listener) {
        ObrevoSdk.getInstance();
        ObrevoSdk.startGame(activity, frameLayout, playType, gameId, listener);
    }

    /**
     * 是否开启调试模式，默认为关闭
     *
     * @param boo true为开，false为关
     */
    public static void openDebug(boolean boo) {
        ObrevoSdk.getInstance();
        ObrevoSdk.openDebug(boo);
    }

    /**
     * 单页面清晰度设置
     *
     * @param type 1、2、3、4
     * @return 错误提示
     */
    public static String setBitrateByLevel(int type) {
        ObrevoSdk.getInstance();
        // The returned string is the SDK's error text for this level and is passed back unchanged.
        return ObrevoSdk.setBitrateByLevel(type);
    }

    /**
     * 退出游戏服务 单页面
     */
    public static void exitGame() {
        ObrevoSdk.getInstance();
        // The no-argument form always passes true; use exitGame(boolean) for the other value.
        ObrevoSdk.exitGame(true);
    }

    /**
     * 退出游戏服务 单页面
     */
    public static void exitGame(boolean boo) {
        ObrevoSdk.getInstance();
        ObrevoSdk.exitGame(boo);
    }

    /**
     * 画面横竖屏切换 是否允许游戏设置分辨率，竖屏游戏必须允许
     *
     * @param type 0为横屏，1为竖屏
     */
    public static void setVideoScreen(int type) {
        ObrevoSdk.getInstance();
        // The screen type goes to ObrevoSdk.setVideoQuality; there is no separate orientation call
        // here.
        ObrevoSdk.setVideoQuality(type);
    }

    /**
     * 清晰度设置 单页面
     *
     * @param newop 1、2、3、4、5
     */
    public static void setBitrate(int newop) {
        ObrevoSdk.getInstance();
        ObrevoSdk.setBitrate(newop);
    }

    /**
     * sdk发消息给游戏，单页面
     *
     * @param msg 字符串
     */
    public static void sendMSGToGame(String msg) {
        ObrevoSdk.getInstance();
        ObrevoSdk.sendMSGToGame(msg);
    }

    /**
     * 游戏发消息给sdk，单页面
     */
    public static List<GameData> getMessageForGame() {
        ObrevoSdk.getInstance();
        return ObrevoSdk.getMessageForGame();
    }

    /**
     * 调用OnPause前请先调用该方法 单页面
     */
    public static void onPause() {
        ObrevoSdk.getInstance();
        ObrevoSdk.onPause();
    }

    /**
     * 页面恢复会调或回前台 单页面
     */
    public static void onResume() {
        ObrevoSdk.getInstance();
        ObrevoSdk.onResume();
    }

    /**
     * 设置接收数据时间 单页面
     *
     * @param context 上下文
     */
    public static void setReceiveDateTime(Context context, int type) {
        ObrevoSdk.getInstance();
        // Only type is forwarded, and it goes to ObrevoSdk.setVideoMode.
        ObrevoSdk.setVideoMode(type);
    }

    /**
     * 设置是否开启SurfaceView的触屏监听，单页面
     */
    public static void openTouchForSurfaceView(boolean boo) {
        ObrevoSdk.getInstance();
        ObrevoSdk.openTouchForSurfaceView(boo);
    }

    /**
     * TCP断开重连 单页面
     */
    public static void reconnectServer() {
        ObrevoSdk.getInstance();
        ObrevoSdk.reconnectServer();
    }

    /**
     * 开启TCP断开自动重连 单页面
     */
    public static void openAutoReconnectServer(boolean boo) {
        ObrevoSdk.getInstance();
        ObrevoSdk.openAutoReconnectServer(boo);
    }

    /**
     * 定制游戏手柄按键事件 单页面
     *
     * @param userIndex 0
     * @param keyCode   如：KEYCODE_BUTTON_A
     * @param action    如：KEY_DOWN
     */
    public static void onGamePadButton(int userIndex, int keyCode, int action) {
        ObrevoSdk.getInstance();
        ObrevoSdk.onGamePadButton(userIndex, keyCode, action);
    }

    /**
     * 定制游戏手柄轴事件 单页面
     *
     * @param userIndex 0
     * @param xyc       如：AXIS_LXLY
     * @param paramX    结果数
     * @param paramY    结果数
     */
    public static void onGamePadAxis(int userIndex, int xyc, int paramX, int paramY) {
        ObrevoSdk.getInstance();
        ObrevoSdk.onGamePadAxis(userIndex, xyc, paramX, paramY);
    }

    /**
     * 定制键盘按键事件
     *
     * @param keyCode 如：KEYCODE_BUTTON_A
     * @param action  如：KEY_DOWN
     */
    public static void onKeyBoardEvent(int keyCode, int action) {
        ObrevoSdk.getInstance();
        ObrevoSdk.onKeyBoardEvent(keyCode, action);
    }

    /**
     * 定制鼠标事件 单页面
     *
     * @param keyCode 如：MOUSE_LBUTTON
     * @param action  如：KEY_DOWN
     * @param paramX  动作X
     * @param paramY  动作Y
     */
    public static void onCustomMouseEvent(int keyCode, int action, int paramX, int paramY) {
        ObrevoSdk.getInstance();
        ObrevoSdk.onCustomMouseEvent(keyCode, action, paramX, paramY);
    }

    /**
     * 定制按钮事件 单页面
     */
    public static void onCustomTouchEvent(MotionEvent event) {
        ObrevoSdk.getInstance();
        ObrevoSdk.onCustomTouchEvent(event);
    }

    /**
     * 获取sdk版本 单页面
     *
     * @return 标准string格式如：*.*.*
     */
    public static String getSDKVersion() {
        ObrevoSdk.getInstance();
        return ObrevoSdk.getSDKVersion();
    }

    /**
     * 直连，ak,IP,端口
     */
    public void directConnection(String ak, String mIp, String mPort, String userId) {
        ObrevoSdk.getInstance();
        ObrevoSdk.ensureInitialized();
    }

    /**
     * 时间戳滞后设置，单页面
     *
     * @param thrshold 0-100
     */
    public void setAVLagThreshold(int thrshold) {
        ObrevoSdk.getInstance();
        // The one-argument form fixes the second value at 80, the top of its documented 0–80
        // range.
        ObrevoSdk.setAVLagThreshold(thrshold, 80);
    }

    /**
     * 时间戳滞后设置，单页面
     *
     * @param threshold 0-100
     * @param value     0-80
     */
    public void setAVLagThreshold(int threshold, int value) {
        ObrevoSdk.getInstance();
        ObrevoSdk.setAVLagThreshold(threshold, value);
    }


    /**
     * 定制手柄按键抬起时操作 单页面
     */
    public static void defaultOnKeyUp(int code, KeyEvent event) {
        ObrevoSdk.getInstance();
        ObrevoSdk.onKeyUp(event);
    }

    /**
     * 定制手柄按钮按下操作 单页面
     */
    public static void defaultOnKeyDown(int code, KeyEvent event) {
        ObrevoSdk.getInstance();
        ObrevoSdk.onKeyDown(event);
    }

    /**
     * 定制手柄移动操作 单页面
     */
    public static void defaultOnGenericMotionEvent(MotionEvent motionEvent) {
        ObrevoSdk.getInstance();
        ObrevoSdk.defaultOnGenericMotionEvent(motionEvent);
    }

    /**
     * 注册事件all
     */
    public void registerInputDevice(Activity activity) {
        ObrevoSdk.getInstance();
        ObrevoSdk.ensureReady();
    }

    /**
     * 解注册事件all
     */
    public void unRegisterInputDevice(Activity activity) {
        ObrevoSdk.getInstance();
        ObrevoSdk.ensureStarted();
    }

    /**
     * sdk发消息给游戏，单页面
     *
     * @param data   字符串
     * @param length 数据长度
     */
    public static void sendDataToGame(byte[] data, int length) {
        ObrevoSdk.getInstance();
        // length is passed as given; it is not checked against data.length here.
        ObrevoSdk.sendDataToGame(data, length);
    }

    /**
     * 清晰度 活动 页面的解注册
     */
    public static void unRegister() {
        ObrevoSdk.getInstance();
        ObrevoSdk.unRegisterEvent();
    }

    /**
     * 获取多清晰度节点列表 单页面
     */
    public static void getNodeList(ResutCallBackListener listener) {
        ObrevoSdk.getInstance();
        // The node list arrives through listener, not as a return value.
        ObrevoSdk.getNodeList(listener);
    }

    /**
     * 获取bizdata 单页面
     */
    public static String getBizData() {
        ObrevoSdk.getInstance();
        return ObrevoSdk.getBizData();
    }

    /**
     * 获取extdata 单页面
     */
    public static String getExtData() {
        ObrevoSdk.getInstance();
        return ObrevoSdk.getExtData();
    }

    /**
     * 获取多清晰度支持列表 单页面
     */
    public static void getBitrateConfig(ResutCallBackListener listener) {
        ObrevoSdk.getInstance();
        // The supported bitrate list arrives through listener, not as a return value.
        ObrevoSdk.getBitrateConfig(listener);
    }

    /**
     * 低延时音频开关，单页面
     */
    public static void enableLowDelayAudio(boolean enable) {
        ObrevoSdk.getInstance();
        ObrevoSdk.enableLowDelayAudio(enable);
    }

    /**
     * 手柄对应的常规方式 单页面
     *
     * @param index 0
     */
    public static void setGamePadUserIndex(int index) {
        ObrevoSdk.getInstance();
        ObrevoSdk.setGamePadUserIndex(index);
    }

    /**
     * 重力感应 单页面
     */
    public static void openSensor(boolean open) {
        ObrevoSdk.getInstance();
        ObrevoSdk.openSensor(open);
    }

    /**
     * 自适应码率，单页面
     */
    public static void autoBitrateAdjust(int type) {
        ObrevoSdk.getInstance();
        ObrevoSdk.autoBitrateAdjust(type);
    }

    /**
     * 数据重传，单页面
     */
    public static void switchDataRetransmission(boolean enable) {
        ObrevoSdk.getInstance();
        ObrevoSdk.switchDataRetransmission(enable);
    }

    /**
     * FEC纠错，单页面
     */
    public static void switchForwardErrorCorrection(boolean enable) {
        ObrevoSdk.getInstance();
        ObrevoSdk.switchForwardErrorCorrection(enable);
    }

    /**
     * 启动保活机制，单页面
     */
    public static void keepAliveForGame() {
        ObrevoSdk.getInstance();
        // Keep-alive is started through ObrevoSdk.resetSession().
        ObrevoSdk.resetSession();
    }

    /**
     * 是否使用 LastGameDataVerify(时间戳校验帧) 单页面
     */
    public static void openVerificationForLastGameData(boolean open) {
        ObrevoSdk.getInstance();
        ObrevoSdk.openVerificationForLastGameData(open);
    }

    /**
     * 设置帧率，单页面
     *
     * @param newValue 20-60
     */
    public static void setFps(int newValue) {
        ObrevoSdk.getInstance();
        ObrevoSdk.setFps(newValue);
    }

    /**
     * 设置手柄姿态数据最大最小系数 单页面
     */
    public static void setCustomSensorParameter(double newValue, double newValue1) {
        ObrevoSdk.getInstance();
        ObrevoSdk.setCustomSensorParameter(newValue, newValue1);
    }

    /**
     * 获取编解码格式，单页面
     *
     * @return 1为H264，2为HEVC
     */
    public static int getMediaCodecType() {
        ObrevoSdk.getInstance();
        return ObrevoSdk.getMediaCodecType();
    }

    /**
     * 发送自定义的模式切换消息，单页面
     */
    public static void customOperatorForType(String newValue) {
        ObrevoSdk.getInstance();
        ObrevoSdk.customOperatorForType(newValue);
    }

    /**
     * 判断游戏连接是否正常，单页面
     *
     * @return true为连接正常，false为否
     */
    public static boolean isUDPConnected() {
        ObrevoSdk.getInstance();
        // The result is whatever isGameRunning reports; no separate connection check is made here.
        return ObrevoSdk.isGameRunning();
    }

    /**
     * 设置鼠标样式，单页面
     *
     * @param type 0，1，2
     */
    public static void setCursorMode(int type) {
        ObrevoSdk.getInstance();
        ObrevoSdk.setCursorMode(type);
    }

    /**
     * 游戏输入引擎开关，单页面
     */
    public static void openNewInputMethod(boolean open) {
        ObrevoSdk.getInstance();
        ObrevoSdk.openNewInputMethod(open);
    }

    /**
     * 发送剪切板，单页面
     */
    public static void sendStrToClipboard(String newValue) {
        ObrevoSdk.getInstance();
        ObrevoSdk.sendStrToClipboard(newValue);
    }

    /**
     * 超分开关，单页面
     */
    public static void openSuperResolution(boolean newValue) {
        ObrevoSdk.getInstance();
        ObrevoSdk.openSuperResolution(newValue);
    }

    /**
     * 设置游戏分辨率，横屏时宽 > 高；竖屏时高 > 宽，单页面
     */
    public static void setGameResolution(int width, int height) {
        ObrevoSdk.getInstance();
        ObrevoSdk.setGameResolution(width, height);
    }
}
