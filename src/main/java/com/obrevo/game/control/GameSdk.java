/*
 * Public entry point for the host app. Most calls just forward to GameDelegate.getInstance(),
 * which also creates the delegate's activity the first time. The other calls store options in one
 * shared PrefsWrapper named gamemsdk_set_xml, created lazily by whichever setter runs first and
 * then reused whatever context later calls pass. startGameInternal reads the auto-select
 * preferences from that same store and can replace the caller's node and line. The application
 * saved by initSurfaceView lets setGameDisplay(int) and setDecodeFailedTime build the store when
 * no context is passed in.
 */
package com.obrevo.game.control;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;

import androidx.core.content.ContextCompat;

import com.obrevo.game.input.DirectoryUtils;
import com.obrevo.game.input.PrefsWrapper;
import com.obrevo.mobile.game.GameListener;
import com.obrevo.mobile.utils.StringUtils;
import com.obrevo.mobile.view.MyLog;

/**
 * 游戏接入sdk的对外接口
 */
public class GameSdk {

    /**
     * Used as the tag for every error this class logs.
     */
    private static String TAG = "NOVA_ZennoRio";
    private static volatile GameSdk instance = null;
    /**
     * Set only by setServerBaseUrl; always ends with "sdk/".
     */
    public static String serverBaseUrl;
    public static int bitrateLevel; // 码率等级。
    public static int frameRate; // 帧率
    // 码率列表，默认4档码率
    public static int[] bitratePresets = new int[]{1500, 2500, 4000, 6500};
    public String token;
    /**
     * Assigned only in initSurfaceView; it stays null until that runs.
     */
    public static Application application;
    /**
     * Shared settings store. It is null until a setter, setGameDisplay(int) or setDecodeFailedTime
     * creates it, and it is never replaced after that.
     */
    public static PrefsWrapper settings;
    // 清晰度名字显示
    public static String[] qualityNames = new String[]{"流畅", "标清", "高清", "蓝光"};

    private GameSdk() {
    }

    public static GameSdk getInstance() {
        // Double-checked locking on the volatile field, as in GameDelegate, so at most one
        // instance is built.
        if (instance == null) {
            synchronized (GameSdk.class) {
                if (instance == null) {
                    instance = new GameSdk();
                }
            }
        }
        return instance;
    }

    /**
     * 新版本sdk，接入方不要调用此接口。
     */
    @Deprecated
    public static void startGameTest() {
        // Calling getInstance first makes sure the delegate's static activity exists before the
        // static method uses it.
        GameDelegate.getInstance().startGameTest();
    }

    /**
     * @param activity:     接入方activity
     * @param surfaceView： surfaceView
     * @param orientation:  游戏横竖屏方向
     */
    private static void initSurfaceView(Application application, Activity activity, SurfaceView surfaceView, int orientation, GameListener listener) {
        // Logs the same version string that getVersion returns.
        Log.i("Nova_SDK_VERSION--", "V3.18.2-240319-26.1.0-bate-best");
        // Stored before delegating, so later calls that use the application have it even if the
        // delegate rejects the other arguments.
        GameSdk.application = application;
        GameDelegate.getInstance().initSurfaceView(application, activity, surfaceView, orientation, listener);
    }

    /**
     * @param gameId:     游戏编码
     * @param ownerId:    开发者Id
     * @param channelId:  渠道包Id
     * @param userId:     用户Id
     * @param lineId:     线路Id
     * @param appServer:  游戏服地址
     * @param stunServer: 游戏地址
     */

    private static void startGameInternal(String gameId, int serverViewingUserNum,
                                          String ownerId, String channelId, String userId, int lineId,
                                          String appServer, String stunServer) {
        if (GameSdk.settings != null) {
            // Auto selection is off unless open_auto_select has been stored as true.
            boolean enableAutoSelectNode = GameSdk.settings.prefs.getBoolean("open_auto_select", false);
            if (enableAutoSelectNode) {
                String nodeIdStr = GameSdk.settings.getString("auto_select_nodeid", "");
                int tmpAutoSelectLindId = GameSdk.settings.getInt("auto_select_lineid", -1);
                if (StringUtils.isNotEmpty(nodeIdStr) && tmpAutoSelectLindId != -1) {
                    // Integer.parseInt throws NumberFormatException for a stored node id that is
                    // not a number, and nothing in this method catches it.
                    serverViewingUserNum = Integer.parseInt(nodeIdStr);
                    lineId = tmpAutoSelectLindId;
                }
            }
        }
        // The delegate still limits lineId to 0 to 3, so an auto-selected line outside that range
        // becomes 0.
        GameDelegate.getInstance().initGame(gameId, serverViewingUserNum, ownerId, channelId, userId,
                lineId, appServer, stunServer);
    }

    /**
     * 设置竖屏模式
     */
    private static void setGameModel(int model) {
        // Uses the package-private changeGameModel, which GameSdk can reach because both classes
        // share a package.
        GameDelegate.getInstance().changeGameModel(model);
    }

    /**
     * 设置清晰度
     */
    private static String setGameDisplay() {
        return GameDelegate.getInstance().setGameDisplay();
    }

    /**
     * 设置清晰度
     *
     * @param bitrate
     * @return
     */
    public static String setGameDisplay(int bitrate) {
        // The store is built from the saved application because this overload takes no context.
        if (settings == null) {
            settings = new PrefsWrapper(application, "gamemsdk_set_xml");
        }
        // -1 skips storing and uses the no-argument display call. Any other value, including 0, is
        // saved under VideoBitrate and then passed on.
        if (bitrate == -1) {
            return GameDelegate.getInstance().setGameDisplay();
        } else {
            settings.putInt("VideoBitrate", bitrate).commit();
            return GameDelegate.getInstance().setGameDisplay(bitrate);
        }
    }

    /**
     * 关闭游戏
     */
    public static void exitGame(boolean closeEngine) {
        GameDelegate.getInstance().exitGame(closeEngine);
    }

    /**
     * 设置解码框架
     */
    public static void initMimeType(Context context, int utl) {
        try {
            if (context == null) {
                MyLog.e(TAG, "context is null");
                return;
            }
            if (settings == null) {
                settings = new PrefsWrapper(context, "gamemsdk_set_xml");
            }
            // Only 21, 18 and 0 are stored as given; any other value is stored as 18. For example,
            // utl 5 saves 18 under video_codec.
            if (utl == 21) {
                settings.putInt("video_codec", 21).commit();
            } else if (utl == 18) {
                settings.putInt("video_codec", 18).commit();
            } else if (utl == 0) {
                settings.putInt("video_codec", 0).commit();
            } else {
                settings.putInt("video_codec", 18).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置画面充满屏幕
     */
    public static void setVideoScreen(Context context, int utl) {
        // A null context returns before the delegate is called. If the store throws instead, the
        // exception is printed and execution still reaches setVideoScreen below.
        try {
            if (context == null) {
                MyLog.e(TAG, "context is null");
                return;
            }
            if (settings == null) {
                settings = new PrefsWrapper(context, "gamemsdk_set_xml");
            }
            settings.putInt("perf_key_video_screen", utl).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        GameDelegate.getInstance().setVideoScreen();
    }

    /**
     * 设置分辨率
     */
    public static void setResolution(Context context, int width, int height) {
        try {
            if (context == null) {
                MyLog.e(TAG, "context is null");
                return;
            }
            if (settings == null) {
                settings = new PrefsWrapper(context, "gamemsdk_set_xml");
            }
            // Width and height are saved as strings, which is how getVideoResolution reads them
            // back.
            settings.putString("perf_key_video_width", String.valueOf(width)).commit();
            settings.putString("perf_key_video_height", String.valueOf(height)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取分辨率
     * context
     * 数组第一个值宽 第二个值高
     */
    private static String[] getVideoResolution(Context context) {
        // Returns null for a null context. Otherwise it returns width then height, with "1280" and
        // "720" used when nothing has been stored.
        String[] resolution = new String[2];
        try {
            if (context == null) {
                MyLog.e(TAG, "context is null");
                return null;
            }
            if (settings == null) {
                settings = new PrefsWrapper(context, "gamemsdk_set_xml");
            }
            resolution[0] = settings.getString("perf_key_video_width", "1280");
            resolution[1] = settings.getString("perf_key_video_height", "720");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resolution;
    }

    /**
     * 设置FPS
     */
    public static void setFPS(Context context, int fps) {
        try {
            if (context == null) {
                MyLog.e(TAG, "context is null");
                return;
            }
            // 设置FPS
            if (fps < 15) {
                fps = 30;
                MyLog.e(TAG, "fps is error, current fps is "+fps);
            } else if (fps >= 60) {
                fps = 60;
                MyLog.e(TAG, "fps is error, current fps is "+fps);
            }
            if (settings == null) {
                settings = new PrefsWrapper(context, "gamemsdk_set_xml");
            }
            // Saved as a string under perf_key_video_framerate.
            settings.putString("perf_key_video_framerate", String.valueOf(fps)).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置码率
     */
    public static void setBitrate(Context context, int bitrate) {
        try {
            if (context == null) {
                MyLog.e(TAG, "context is null");
                return;
            }
            if (settings == null) {
                settings = new PrefsWrapper(context, "gamemsdk_set_xml");
            }
            // Saved under perf_key_video_bitrate, a different key from the VideoBitrate that
            // setGameDisplay(int) writes. The delegate call sits inside the try, so a null context
            // skips it as well.
            settings.putInt("perf_key_video_bitrate", bitrate).commit();
            GameDelegate.getInstance().setBitrate(bitrate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置是否UDP
     */
    public static void setUDP(Context context, int isUDP) {
        try {
            if (context == null) {
                MyLog.e(TAG, "context is null");
                return;
            }
            if (settings == null) {
                settings = new PrefsWrapper(context, "gamemsdk_set_xml");
            }
            // Stored as given with no range check.
            settings.putInt("is_udp", isUDP).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置启动游戏行为
     */
    private static void setStartGameAgreement(Context context, int isTCP) {
        try {
            if (context == null) {
                MyLog.e(TAG, "context is null");
                return;
            }
            if (settings == null) {
                settings = new PrefsWrapper(context, "gamemsdk_set_xml");
            }
            // The isTCP value is stored under start_game_Agreement without any check.
            settings.putInt("start_game_Agreement", isTCP).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置鼠标移动速度
     */
    private static void setMouseMoveSpeed(Context context, int speed) {
        try {
            if (context == null) {
                MyLog.e(TAG, "context is null");
                return;
            }
            if (settings == null) {
                settings = new PrefsWrapper(context, "gamemsdk_set_xml");
            }
            settings.putInt("mouse_move_speed", speed).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置App与SDK的日志交互等级
     */
    private static void setMsgLevel(int utl) {
        try {
            // Unlike the other setters, this one does not create the store. If nothing has created
            // it yet, the NullPointerException is caught and the failure is logged.
            settings.putInt("msg_level", utl).commit();
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.e(TAG,"设置日志发送等级失败");
        }
    }

    /**
     * 设置启动游戏参数
     */
    private static void setStartGameParam(Context context, String param) {
        try {
            if (context == null) {
                MyLog.e(TAG, "context is null");
                return;
            }
            if (settings == null) {
                settings = new PrefsWrapper(context, "gamemsdk_set_xml");
            }
            settings.putString("start_game_param", param).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向游戏内发送数据
     */
    public static void sendMSGToGame(String msg) {
        GameDelegate.getInstance().sendMSGToGame(msg);
    }

    private static boolean hasConfigFile(Activity activity) {
        // A null or finishing activity counts as having no config file.
        if (activity == null || activity.isFinishing())
            return false;
        // From Android M onward, read access to external storage must be granted before the paths
        // are checked; without it the result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // True if the file exists in either of the two fixed storage locations.
        return DirectoryUtils.fileExists("/storage/extSdCard/obrevo.txt")
                || DirectoryUtils.fileExists("/storage/emulated/0/obrevo.txt");
    }

    private static boolean hasStoragePermission(Activity activity) {
        // Below Android M this is always true and the permission is not queried.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 向游戏内发送cmd
     */
    public static void setCmdToGame(Context context, String cmd) {
        try {
            if (context == null) {
                MyLog.e(TAG, "context is null");
                return;
            }
            if (settings == null) {
                settings = new PrefsWrapper(context, "gamemsdk_set_xml");
            }
            // The command is only stored here; nothing is sent to the game in this method.
            settings.putString("start_game_cmd", cmd).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开震动传递
     */
    public static void OpenVibration(Context context, boolean utl) {
        try {
            if (context == null) {
                MyLog.e(TAG, "context is null");
                return;
            }
            if (settings == null) {
                settings = new PrefsWrapper(context, "gamemsdk_set_xml");
            }
            // The boolean goes through the wrapper's editor field, and the separate commit call
            // below then saves it.
            settings.editor.putBoolean("OpenVibration", utl);
            settings.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置域名
     */
    private static void setServerBaseUrl(String appServer) {
        // An empty or null address falls back to a fixed default base.
        if (StringUtils.isEmpty(appServer)) {
            serverBaseUrl = "http://zennorio.example/sdk/";
            return;
        }
        // "sdk/" is appended with no separator added, so appServer needs its own trailing slash
        // for the path to split correctly.
        serverBaseUrl = appServer + "sdk/";
    }

    /**
     * game activity call life cycle function
     */
    public static void onPause() {
        GameDelegate.getInstance().onPause();
    }

    public static void onResume() {
        GameDelegate.getInstance().onResume();
    }

    /**
     * room 创建房间
     */
    public static void connectServer(String appServer, int serverViewingUserNum, int gameType,
                                     String ownerId, String userId,
                                     int lineId, int gamemodem) {
        // Arguments are forwarded by position, so gamemodem arrives as the delegate's
        // openVibration parameter.
        GameDelegate.getInstance().connectServer(appServer, serverViewingUserNum, gameType, ownerId, userId, lineId, gamemodem);
    }

    /**
     * 设置 setReceiveDateTime
     */
    public static void setReceiveDateTime(Context context, int ReceiveDateTime) {
        try {
            if (context == null) {
                MyLog.e(TAG, "context is null");
                return;
            }
            if (settings == null) {
                settings = new PrefsWrapper(context, "gamemsdk_set_xml");
            }
            settings.putInt("ReceiveDateTime", ReceiveDateTime).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 游戏手柄手柄KEY事件
     */
    public static void onGamePadButton(int utl, int keyCode, int action) {
        // Forwarded by position: utl becomes the delegate's keyCode, keyCode becomes its action
        // and action becomes its ID.
        GameDelegate.getInstance().onGamePadButton(utl, keyCode, action);
    }

    /**
     * 游戏手柄手柄摇杆事件
     */
    public static void onGamePadAxis(int xf, int yf, int rightX, int rightY) {
        GameDelegate.getInstance().onGamePadAxis(xf, yf, rightX, rightY);
    }

    /**
     * key board key event
     */
    public static void onKeyBoardEvent(int keyCode, int keyAction) {
        GameDelegate.getInstance().onKeyBoardEvent(keyCode, keyAction);
    }

    /**
     * 触屏事件
     */
    public static void onCustomTouchEvent(MotionEvent event) {
        GameDelegate.getInstance().onCustomTouchEvent(event);
    }

    /**
     * 鼠标点击事件
     */
    public static void onCustomMouseEvent(int xf, int yf, int clickType, int action) {
        GameDelegate.getInstance().onCustomMouseEvent(xf, yf, clickType, action);
    }

    public static void switchAVC_new(boolean utl) {
        GameDelegate.getInstance().switchAVC_new(utl);
    }

    /**
     * 平台公开 - 渲染视频到新的 SurfaceTexture
     */
    public static void addSurfaceTexture(SurfaceTexture surfaceTexture) {
        GameDelegate.getInstance().addSurfaceTexture(surfaceTexture);
    }

    public static void addSurface(Surface surface) {
        GameDelegate.getInstance().addSurface(surface);
    }

    /**
     * 设置 SDK 音视频卡顿阈值
     */
    /**
     * @param videoThreshold Video卡顿阈值
     * @param audioThreshold Audio卡顿阈值
     */
    public static void setAVLagThreshold(int videoThreshold, int audioThreshold) {
        GameDelegate.getInstance().setAVLagThreshold(videoThreshold, audioThreshold);
    }

    /**
     * 设置解码失败自动切换解码框架时间
     */
    public static void setDecodeFailedTime(int codec_error_time) {
        try {
            // Uses the application saved by initSurfaceView because this method takes no context,
            // so it does nothing until initSurfaceView has run.
            if (application == null) {
                MyLog.e(TAG, "context is null");
                return;
            }
            if (settings == null) {
                settings = new PrefsWrapper(application, "gamemsdk_set_xml");
            }
            settings.putInt("codec_error_time", codec_error_time).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startGame(String gameParam) {
        GameDelegate.getInstance().startGame(gameParam);
    }

    /**
     * 建立连接成功回调
     */
    public static void connectServer(String appServer, int serverViewingUserNum, int gameType, String ownerId,
                                     String userId, int lineId, int gamemodem, boolean connectCallback) {
        // connectCallback arrives as the delegate's useMessage argument.
        GameDelegate.getInstance().connectServer(appServer, serverViewingUserNum, gameType, ownerId, userId, lineId, gamemodem, connectCallback);
    }

    /**
     * 发送系统消息
     */
    public static void sendDataToGame(byte[] mBuff, int type) {
        // type is passed in the delegate's len position.
        GameDelegate.getInstance().sendDataToGame(mBuff, type);
    }

    /**
     * 启用低延时音频
     */
    public static void enableLowDelayAudio(boolean enableLowDelayAudio) {
        GameDelegate.getInstance().enableLowDelayAudio(enableLowDelayAudio);
    }

    /**
     * 发送传感器数据
     */
    public static void sendSensorData(int sensorType, int focalLength, int SENSOR_GRAVITY, int SENSOR_LOCATION) {
        // Arguments are passed by position into the delegate's type, reserve, value and timestamp
        // parameters.
        GameDelegate.getInstance().sendSensorData(sensorType, focalLength, SENSOR_GRAVITY, SENSOR_LOCATION);
    }

    /**
     * 设置码率
     */
    public static void autoBitrateAdjust(int bitrate) {
        GameDelegate.getInstance().autoBitrateAdjust(bitrate);
    }

    /**
     * 是否开启数据重传
     */
    public static void switchDataRetransmission(boolean retransmission) {
        GameDelegate.getInstance().switchDataRetransmission(retransmission);
    }

    /**
     * 是否开启前向纠错
     */
    public static void switchForwardErrorCorrection(boolean on) {
        GameDelegate.getInstance().switchForwardErrorCorrection(on);
    }

    /**
     * disconnect
     */
    public static void cusDisconnect() {
        GameDelegate.getInstance().cusDisconnect();
    }

    /**
     * 设置最大fps
     */
    public static void setFps(int value) {
        GameDelegate.getInstance().setFps(value);
    }

    /**
     * 超分开关
     */
    public static void superResolutionSwitch(boolean on) {
        GameDelegate.getInstance().superResolutionSwitch(on);
    }

    /**
     * 开启或关闭游戏中鼠标
     */
    public static void setCursorMode(int switchStatus) {
        GameDelegate.getInstance().setCursorMode(switchStatus);
    }

    public static void openNewInputMethod(boolean on) {
        GameDelegate.getInstance().openNewInputMethod(on);
    }

    /**
     * 解码输出队列
     */
    public static void setIndexQueueMaxCache(int max_cache) {
        GameDelegate.getInstance().setIndexQueueMaxCache(max_cache);
    }

    /**
     * 调整分辨率
     */
    public static void resize(String scale) {
        GameDelegate.getInstance().resize(scale);
    }

    /**
     * 开启视频流保存功能
     */
    public static void openSaveVideoStream(boolean on) {
        // The delegate looks up the saving service registered in its static initializer and does
        // nothing if none is found.
        GameDelegate.getInstance().openSaveVideoStream(on);
    }

    //是否强制使用Display.getRotation()
    public static void setForceUseGetRotation(boolean result) {
        GameDelegate.getInstance().setForceUseGetRotation(result);
    }

    //跑解码模拟错误场景
    public static void testDecodeError() {
        GameDelegate.getInstance().testDecodeError();
    }

    //复制字符串到游戏剪切板
    public static void sendStrToClipboard(String text) {
        GameDelegate.getInstance().sendStrToClipboard(text);
    }

    //设置framework下发分辨率
    public static void setGameResolution(int inputWidth, int inputHeight) {
        GameDelegate.getInstance().setGameResolution(inputWidth, inputHeight);
    }

    public static void setUse1080VideoFormat(boolean use1080VideoFormat) {
        GameDelegate.getInstance().setUse1080VideoFormat(use1080VideoFormat);
    }

    //设置华为是否开启低延迟
    public static void setUseHuaweiLowlatency(boolean useHuaweiLowlatency) {
        GameDelegate.getInstance().setUseHuaweiLowlatency(useHuaweiLowlatency);
    }

    //设置framework调用NDK的getAppExtraData接口的周期时间
    public static void setGetAppExtraDataPeriodTime(int periodTime) {
        GameDelegate.getInstance().setGetAppExtraDataPeriodTime(periodTime);
    }
    //开启客户渲染
    public static void setUseFixNDKRendGrayBars(boolean isUseFrameworkRunder) {
        GameDelegate.getInstance().setUseFixNDKRendGrayBars(isUseFrameworkRunder);
    }
    public static void setSrUpValue(float sr) {
        GameDelegate.getInstance().setSrUpValue(sr);
    }

    public static String getVersion() {
        // Same string that initSurfaceView writes to the log.
        return "V3.18.2-240319-26.1.0-bate-best";
    }
}
