package com.obrevo.mobile;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.RequiresApi;

import com.obrevo.game.R;
import com.obrevo.game.control.GameHandler;
import com.obrevo.game.control.GameSdk;
import com.obrevo.game.entity.GameData;
import com.obrevo.game.input.GameIdResolver;
import com.obrevo.game.input.InputProtoSerializer;
import com.obrevo.game.input.KeyCodeMap;
import com.obrevo.game.input.NalUnitUtils;
import com.obrevo.game.input.ProtoBufUtils;
import com.obrevo.game.log.GameLog;
import com.obrevo.mobile.entity.CMDEnum;
import com.obrevo.mobile.entity.CodecExceptionEnum;
import com.obrevo.mobile.entity.DecoderDowngradeEnum;
import com.obrevo.mobile.entity.GameMsg;
import com.obrevo.mobile.entity.GamePadInfo;
import com.obrevo.mobile.entity.Inputv2;
import com.obrevo.mobile.entity.MyUser;
import com.obrevo.mobile.entity.WeakNetworkObserve;
import com.obrevo.mobile.game.GameListener;
import com.obrevo.mobile.protocol.GameLibProtocolService;
import com.obrevo.mobile.protocol.SaveVideoStreamProtocol;
import com.obrevo.mobile.render.MediaCodecGLRender;
import com.obrevo.mobile.render.WLGameSurfaceView;
import com.obrevo.mobile.sr.ObreVoSR;
import com.obrevo.mobile.utils.StringUtils;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.mobile.utils.WindowRotationUtils;
import com.obrevo.mobile.view.MyLog;
import com.obrevo.mobile.DecodeUtils;
import com.eldanex.storage.GsonUtils;
import com.eldanex.storage.StorageUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏主控类
 */
public class GameActivity implements Choreographer.FrameCallback, SurfaceHolder.Callback {
    public static String AppName = "ZENNORIO_Android";
    // 信息对象集合：下行的像素尺寸、地址、码率，上行FPS，UDP标记
    public static GlobalInfoNew m_GameInfo = new GlobalInfoNew();
    //原始Surface对象
    private SurfaceView m_surfaceView;

    /**
     * Holds the jank and UDP flow figures that MsgFromCpp parses. editGameData copies them into
     * every statistics report, and only onDestroy resets them, so they carry over from report to
     * report within one session.
     */
    private static WeakNetworkObserve mWeakNetworkObserve = new WeakNetworkObserve();

    //触屏业务相关，触屏比例
    private float m_TouchScaleX = 1;
    /**
     * The ratio of view size to the base size from m_GameInfo, computed in initTouchScale. Touch
     * and mouse coordinates are divided by it to get stream coordinates, and cursor positions from
     * the server (message 21616) are multiplied by it. Both stay 1 until canCalculateTouchScale
     * allows a calculation. Example: a 2400-pixel-wide view over a base width of 1920 gives an X
     * scale of 1.25.
     */
    private float m_TouchScaleY = 1;

    //保存数据
    private static SharedPreferences sharedPrefs;

    //游戏消息回调处理
    private static GameHandler m_GameHandler = null;

    /**
     * Static references to the host app and activity, shared with the handlers and the codec
     * threads. onDestroy sets them to null, so code that can run after teardown checks them first,
     * as msgRunable and setGameStop do.
     */
    private static Application mApplication;
    public static Context mContext;
    private static Activity mActivity;

    //游戏是否开始
    public static boolean mIsStarted = false;

    //码率动态设置
    private static int mDiaplayPostion;

    /**
     * Main-looper handler for the internal messages (21607, 21609, 21616) and for msgRunable,
     * authRunable, getAppExtraDataRunnable, the resize retries and the 40 ms delayed key and mouse
     * releases. onDestroy empties its queue before setting it to null.
     */
    private static Handler mHandler;
    public static MyUser mMyUser;

    private final String TAG = "WLINK_ZennoRio";
    private static final String TAG_CODEC = TAGUtils.buildLogTAG("codec");
    private static final String TAG_TEST = TAGUtils.buildLogTAG("test");

    private static final int MSGTIME = 1000;
    private static final int AUTHTIME = 5000; //校验超时时长
    private static final int ONPAUSE_SEND_TIME = 2000; //onResume后，延迟恢复发送数据的时间
    private static final int VOLUME_GRAIN = 5;
    /**
     * Time of the last user input, in whole seconds since the epoch. MsgFromC category 2 warns
     * only when now minus this value exceeds IDLE_WARNING_TIME. Example: last input at 1000 and a
     * notice at 1121 gives 121 > 120, so the warning is shown and the value moves to 1121; the
     * next warning therefore comes at least 120 s later.
     */
    private static int m_lastInputTime = 0; //最后输入时间
    private static int IDLE_WARNING_TIME = 120; //无操作提示时间（秒）

    //私密数据内容
    private static String token;
    private static String UID;
    //带宽数据
    private static int dataLength = 0;
    /**
     * Bandwidth figures for the current interval. Under the old callback protocol, onVideoDecode
     * adds one to dataLength and the packet length to datasize for every packet. Under protocol
     * 2.2, each BandwidthAndFPS message overwrites them. editGameData reports them and then sets
     * them to zero.
     */
    private static long datasize = 0;
    private static long ping_data = 0;
    /**
     * Latest UDP round-trip value from the "udpping" message. editGameData reports it and then
     * sets it to 0, so a report with no fresh message in between shows 0.
     */
    private static long udpping = 0;

    private static int serverFps = 0;
    //丢包率
    private static double packetLossRate = 0;
    //丢包连续数指令
    private static int packetLossCont = 0;
    //丢包单次耗时
    private static int packetLossTime = 0;

    /**
     * Cumulative loss figures, parsed from the second argument of PacketLossCont as
     * "num,totalNum,totalTime". They are copied into each report but not cleared there.
     */
    private static int packetLossNum = 0;
    private static int packetLossTotalNum = 0;
    private static int packetLossTotalTime = 0;

    private static int receiveAudioNum = 0;   // 已接收到的音频帧数
    private static int playAudioNum = 0;      // 播放音频帧数

    //ping_data 连续过高的次数
    private static long ping_count = 0;
    //累计卡顿时间
    private static long caton_time = 0;
    //累计详情
    private static int drop_frames = 0;
    //累计详情 次数
    private static int audio_loss = 0;

    //游戏状态回调信息
    private static String error_msg = "";
    /**
     * Becomes true when the first video frame is reported, or under the old protocol when auth
     * result 129 carries "8". It gates every input method and most runtime commands.
     * showGameDisconnectImpl and onDestroy clear it.
     */
    private static boolean isRunning = false;
    //是否已提示错误信息
    private static boolean isShowErrorMsg = false;
    //网络类型
    public static int netType = 0;
    //区域id
    public static int region_id;

    //开启日志
    public static boolean isOpen = false;

    /**
     * Set whenever the decoder is reset. onVideoDecode then discards packets until isFrame reports
     * a key frame, so the restarted decoder begins with a frame it can decode on its own.
     */
    private static boolean isRestart = false;
    /**
     * True between surfaceDestroyed and surfaceCreated. While it is set, onResume, connectServer
     * and first_video do not restart the decoder, and playback is switched with switchAVC(false).
     */
    private static boolean isSufaceviewD = false;
    /**
     * Becomes true once the native layer reports onConnected "1". It chooses between the "connect
     * failed" and "disconnected" messages, stops connectRunable from declaring a timeout, and lets
     * sendDataToGame and dataRunable send.
     */
    private static boolean isConnect = false;
    /**
     * Set when connectServer runs after an earlier successful call in the same session. It selects
     * the decoder-restart path, suppresses the 6111 first-frame notice and makes touch input wait
     * for a fresh ACTION_DOWN.
     */
    private static boolean reConnect = false;

    // 渲染首帧
    private static boolean isOneCodecFps = false;
    /**
     * Updated on every video packet until the first output format change. CodecThread then
     * reports, as message 6090, the time from the most recent such packet to that change.
     */
    private static long oneCodeFpsTime = 0;

    /**
     * Counts editGameData calls while playing. A report is built once it reaches the
     * "ReceiveDateTime" preference (default 1, meaning every call), and the count also wraps to 0
     * at 10000.
     */
    private static int gameDatatime = 0; //数据信息时间间隔

    /**
     * Set by an auth result, by a disconnect, or by exit code 1110. authRunable reports an auth
     * timeout only while it is still false.
     */
    private static boolean AUTHFLAG = false;
    /**
     * Read only by authRunable, which stays silent while this is true; initSurfaceView clears it
     * for each new session.
     */
    private static boolean STARTGAMEERROR_PAUSE = false;

    /**
     * Set by onPause and cleared 2000 ms after onResume by onPauseSendRun. While it is true, loss
     * and stall notices from the native layer are not forwarded, and parseCodecException ignores
     * IllegalState codec errors.
     */
    private static boolean ONPAUSE_SEND = false;

    //关闭游戏标记
    private static boolean ExitGame = false;
    //是否正在连接服务器
    private static boolean isConnecting = false;

    /**
     * Set when connectServer calls the native initClient. exitGame sends stopGame or release to
     * the native layer only when this is set, and resetData clears it.
     */
    private static boolean isInitClient = false;
    private static boolean isAuth = false;
    /**
     * Becomes true when the native layer reports protoVersion "2.2". It enables the ping,
     * first_video, Offline, BandwidthAndFPS and related branches of MsgFromCpp, makes MsgFromC
     * return at once, and stops onVideoDecode from counting bandwidth itself.
     */
    private static boolean isNewFromCPPMethod = false;
    /**
     * Connection deadline in milliseconds and the moment connectServer started. connectRunable
     * compares the elapsed time against this deadline.
     */
    private static long CONNECTTIMEOUT = 5000;
    private static long startConnectTime = 0;

    /**
     * Counts editGameData cycles that find input already queued but no output format change yet.
     * When it reaches the "codec_error_time" preference (default 2), the first-frame-timeout
     * downgrade fires.
     */
    private static int recordNum = 0;

    //每秒渲染帧数；每秒解码帧数
    private static int decodecNum = 0;
    /**
     * Frames released for display since the last report. CodecThread or doFrame counts them, or
     * the native RenderInfo message sets the value in super-resolution mode; each report clears
     * it.
     */
    private static int renderFps = 0;
    private static int srAvgTime = 0;
    private static int srMaxTime = 0;

    //默认屏幕默认刷新率60
    private static int refreshRate = 60;
    /**
     * Input backlog limit used by CodecThread. setMaxCacheData sets it from the number of packets
     * received in the current report interval. Output frames are dropped unrendered while
     * bufferQueue holds more than maxCacheNum + extra_cache_num packets, for example more than 3 +
     * 1 = 4.
     */
    private static int maxCacheNum = 5;
    /**
     * Public and added to maxCacheNum, so raising it lets more input pile up before CodecThread
     * starts dropping decoded frames.
     */
    public static int extra_cache_num = 1;

    //Media Codec 变量
    private static MediaCodec m_VDecoder;
    /**
     * Output surface supplied by the GL view listener, addSurface or addSurfaceTexture. When set,
     * it is used instead of the SurfaceView holder's surface when the decoder is configured.
     */
    private static Surface surface;
    /**
     * Both codec threads loop only while mIsStarted and isPlaying are true, so clearing this flag
     * is how they are told to stop. stopMediaCodecThread refuses to join them while it is still
     * true.
     */
    private static boolean isPlaying = false;

    /**
     * Output and input threads of the Java decoder path. startMediaCodec creates new ones on every
     * start, and stopMediaCodecThread joins them and clears these references.
     */
    private static CodecThread m_CodecThread;
    private static DecodeThread m_DecodeThread;

    /**
     * Format built by initVideoFormat. DecodeThread writes csd-0 (and csd-1 for H.264) into it on
     * key frames; those values are used the next time makeMediaCodec or resetCodec configures the
     * decoder with it.
     */
    private static MediaFormat videoFormat = null;
    /**
     * Hand-off queue from onVideoDecode to DecodeThread; CodecThread reads its size to decide
     * whether to drop output frames. onDestroy sets it to null, and onVideoDecode creates a new
     * one if a packet arrives afterwards.
     */
    private static ConcurrentLinkedQueue<byte[]> bufferQueue = null;
    /**
     * Decoded output buffer indexes waiting for doFrame to render them. It is created only when
     * isUseDoframe is set, and CodecThread keeps it at or below indexQueueMaxCache.
     */
    private static ConcurrentLinkedQueue<Integer> indexQueue = null;

    //收到的视频数据包数量
    private static int videoDataNum = 0;
    /**
     * After a reconnect, touch events are dropped until an ACTION_DOWN sets this flag.
     */
    private static boolean isSendTouchDown = false;
    /**
     * Makes sure dataRunable is started just once per session, on the first first_video message;
     * resetData clears it.
     */
    private static boolean reSendState = false;

    /**
     * One BufferInfo shared by every dequeueOutputBuffer call in CodecThread; nothing else reads
     * it.
     */
    private static MediaCodec.BufferInfo info;

    /**
     * Data sent with sendDataToGame that the server has not yet confirmed. BusinessDataConfirm
     * removes entries, dataRunable resends them, and resetData empties the list.
     */
    private static List<GameData> gameDataList; //游戏数据集合
    private static int gameDataIndex = 0;       //保存游戏数据索引值
    /**
     * Set in init on API 31 and above. CodecThread then queues output indexes for doFrame to
     * render on vsync instead of rendering each frame immediately.
     */
    private boolean isUseDoframe = false;
    /**
     * Selects InputProtoSerializer with the InputV2 natives instead of ProtoBufUtils with Input.
     * openNewInputMethod sets it, and it applies to every input path.
     */
    private boolean isNewInputMehtod = false;
    private WindowRotationUtils mWindowRotationUtils;
    /**
     * Maximum number of decoded frames waiting for doFrame. When the queue is full, CodecThread
     * releases the oldest one unrendered before adding the new index.
     */
    private int indexQueueMaxCache = 5;
    /**
     * Report throttles. Once an input or output codec error has been reported, its flag is
     * cleared, and resetReportCodecErrorRunnable sets both flags again 3000 ms after the last
     * error.
     */
    private boolean canReportCodecInputError = true;
    private boolean canReportCodecOutputError = true;
    private boolean use1080VideoFormat = false;
    private boolean useHuaweiLowlatency = false;
    private boolean useFixNDKRendGrayBars = false;
    /**
     * Scale factor sent to the native layer as SetSrUpValue in super-resolution mode. setSrUpValue
     * rejects values below 1, and resetData restores 2.
     */
    private float srUpValue = 2.0f;
    /**
     * Counter behind the presentation times of queued input. Each queued packet adds 5, and the
     * timestamp is the counter times 1000 µs, so packets get 5000, 10000, 15000 µs and so on. A
     * non-zero value also tells editGameData that input has reached the decoder.
     */
    private static long queueInputnanoTime = 0;

    /**
     * When true, the native layer decodes through NDKMediaCodec* commands and the Java MediaCodec
     * paths return early. onDestroy clears it after releaseCodec has used it.
     */
    public static boolean sSuportSr = false;
    /**
     * Set when a packet is queued into the decoder and this is still 0. CodecThread adds the time
     * until the next output buffer to decodeTimeTotal and sets this back to 0.
     */
    private static long decodeStartTime = 0;
    /**
     * Volatile because CodecThread and the main-thread DecodecInfo branch both write it.
     * getDecodeTime divides it by decodecNum.
     */
    private static volatile long decodeTimeTotal = 0;
    /**
     * Refreshed by getAppExtraDataRunnable on API 24 and above. When true, onCustomTouchEvent uses
     * the multi-window coordinate mapping, which does no bounds checks.
     */
    private boolean mInMultiWindowMode = false;
    /**
     * Repeat period in milliseconds for getAppExtraDataRunnable; a change takes effect at its next
     * repost.
     */
    private int getAppExtraDataPeriodTime = 2000;
    //解码层报 codec 级别的错误次数
    private int decoderInOutBufferErrorCount = 0;
    /**
     * Last decoded size reported, as "WxH". CodecThread sends message 6117 only when the size
     * differs from this value.
     */
    private String lastDecodeFrameWidthHeight = "";

    /**
     * Time of the last doFrame render, used only on screens above 110 Hz.
     */
    private long lastTime = 0;
    /**
     * One-shot guard for decoderDowngrade. It is cleared by resetData and at each connectServer
     * call.
     */
    private static boolean isDecoderDowngrading = false;
    /**
     * Chooses the 48000 or 44100 audio rate in initSurfaceView. resetData sets it back to true.
     */
    private boolean audioSimpleBate = true;
    /**
     * Marks that connectServer has completed once, so the next call treats itself as a reconnect.
     */
    private boolean isConnected = false;

    //画布宽高
    private int width;
    /**
     * Canvas size, filled by a post in initSurfaceView once the view has been laid out.
     * setVideoScreen does nothing while either value is 0.
     */
    private int height;
    //解码mime类型
    private String vmime;
    //缓存过多时丢弃非关键帧
    private boolean isDelete = false;
    /**
     * Set once backlog dropping starts, so DecodeThread keeps dropping non-key frames even after
     * the backlog falls to 20 or below, until a key frame arrives.
     */
    private boolean deleting = false;

    /**
     * GameActivity的构造方法。
     */
    public GameActivity() {
        super();
        // Passes this instance to the native layer before any other method uses it.
        initPlug(this);
    }

    /**
     * 初始化Surface。
     * 这是SDK最基础的方法。
     *
     * @param application  {@link Application} 全局的Application
     * @param activity     {@link Activity} 启动游戏的Activity。
     * @param surface_view {@link SurfaceView} 绘制云游渲染画面的画布。
     * @param videocode    视频编码规则
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void initSurfaceView(Application application,
                                Activity activity, SurfaceView surface_view, int videocode, GameListener gameListener) {
        mApplication = application;
        mActivity = activity;
        mContext = activity;
        // The handlers must exist before anything below calls handleUIRequest or posts a runnable.
        initHandler(gameListener);
        sharedPrefs = mContext.getSharedPreferences("gamemsdk_set_xml", 0);
        // audioSimpleBate is read here before resetData sets it back to true. So
        // enableLowDelayAudio(false) only has an effect if it is called before this method.
        if (audioSimpleBate) {
            Log.e("设置低延迟模式", "48000");
            AndroidCmd("audioSimpleRate", "48000", "", "");
        } else {
            Log.e("音频播放模式", "44100");
            AndroidCmd("audioSimpleRate", "44100", "", "");
        }
        info = new MediaCodec.BufferInfo();
        m_surfaceView = surface_view;
        // The view has no size until it has been laid out, so width and height are read in a
        // posted runnable. The null check covers onDestroy having run before the post executes.
        m_surfaceView.post(new Runnable() {
            @Override
            public void run() {
                if (m_surfaceView == null) {
                    Log.d(TAG, "玩家启动游戏后马上退出游戏了...");
                    return;
                }
                width = m_surfaceView.getWidth();
                height = m_surfaceView.getHeight();
                Log.d(TAG, "-------- " + width + " " + height);
            }
        });
        initMimeType(videocode);

        // init registers the surface callbacks and creates bufferQueue. resetData runs afterwards
        // and clears only counters and flags, so what init set up is kept.
        init();
        resetData();

        STARTGAMEERROR_PAUSE = false;
        ExitGame = false;
        isConnecting = false;

        // Starts the multi-window poll. It reposts itself every getAppExtraDataPeriodTime ms until
        // ExitGame is set or onDestroy removes it.
        mHandler.post(getAppExtraDataRunnable);
    }

    public void setUse1080VideoFormat(boolean use1080VideoFormat) {
        this.use1080VideoFormat = use1080VideoFormat;
    }

    /**
     * 设置支持华为的低延时
     */
    public void setUseHuaweiLowlatency(boolean useHuaweiLowlatency) {
        this.useHuaweiLowlatency = useHuaweiLowlatency;
    }

    /**
     * 决定用native层画黑色的区域的绘制方法
     *
     * @param useFixNDKRendGrayBars true 则使用YUV转成RGBA并填充内存区域，否则使用DecVpp画黑色单色块
     */
    public void setUseFixNDKRendGrayBars(boolean useFixNDKRendGrayBars) {
        this.useFixNDKRendGrayBars = useFixNDKRendGrayBars;
    }

    /**
     * 设置超分后纹理x，y的放大倍数
     */
    public void setSrUpValue(float srUpValue) {
        // resetData restores 2 on every initSurfaceView and onDestroy, so a custom value must be
        // set after initSurfaceView.
        if (srUpValue < 1) {
            Log.w(TAG, "srUpValue cannot be less than 1");
            return;
        }
        this.srUpValue = srUpValue;
    }

    public void setGetAppExtraDataPeriodTime(int getAppExtraDataPeriodTime) {
        Log.d(TAG_CODEC, "setGetAppExtraDataPeriodTime: " + getAppExtraDataPeriodTime);
        // No lower bound is applied; the value becomes the repost delay of
        // getAppExtraDataRunnable.
        this.getAppExtraDataPeriodTime = getAppExtraDataPeriodTime;
    }

    /**
     * 设置消息应答窗口
     */
    private void initHandler(final GameListener gl) {
        // m_GameHandler receives every UI-facing message; mHandler, below, handles the internal
        // codes that must run on the main thread.
        m_GameHandler = new GameHandler(gl);
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 21607 ends the session through setGameStop(true), which sends stopGame. 21609
                // goes straight to onDestroy(false), which sends release instead. 21606 and 21608
                // cause no action.
                switch (msg.what) {
                    case 21607:
                        setGameStop(true);
                        break;
                    case 21606:
                        break;
                    case 21608:
                        break;
                    case 21609:
                        onDestroy(false);
                        break;

                    // A server cursor position is scaled back into view pixels and offset by the
                    // view's left and top edges. Example: server (960, 540) with a scale of 1.25
                    // and the view at (0, 0) gives (1200, 675), which is sent to the UI as type
                    // 30.
                    case 21616: {
                        int l = 0;
                        int t = 0;
                        if (m_surfaceView != null) {
                            l = m_surfaceView.getLeft();
                            t = m_surfaceView.getTop();
                        }

                        float x = msg.arg1 * m_TouchScaleX;
                        float y = msg.arg2 * m_TouchScaleY;
                        handleUIRequest((int) x + l, "", (int) y + t, 30);
                    }
                    break;
                }
            }
        };
    }

    /**
     * 设置游戏参数.
     *
     * @param game_id  云游戏ID
     * @param saveId   存档id
     * @param serialId 客户请求序列号
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void initGame(String app_name, String game_id, int region_id, String saveId, String serialId, String game_mode, int net_type, String ext1, String ext2) {
        // netType and region_id are stored before the API check, so they are kept even when that
        // check rejects the start.
        GameActivity.netType = net_type;
        GameActivity.region_id = region_id;
        m_GameInfo.game_id = game_id;

        //androidVersion小于16无法启游戏
        if (Build.VERSION.SDK_INT < 16) {
            // Below API 16 the UI gets 6068 as an error (type 8), and no game parameters beyond
            // game_id are stored.
            handleUIRequest(6068, "当前系统版本过低，无法正常启动游戏", 8);
            MyLog.e(TAG, "当前系统版本过低，无法正常启动游戏");
            return;
        }
        m_GameInfo.game_mode = String.valueOf(game_mode);
        // The start command line comes from the "start_game_cmd" preference; connectServer reads
        // it again so later changes are picked up.
        m_GameInfo.cmd_line = sharedPrefs.getString("start_game_cmd", "");
        // An empty or null saveId or serialId becomes "0".
        if (StringUtils.isNotEmpty(saveId)) {
            m_GameInfo.save_id = saveId;
        } else {
            m_GameInfo.save_id = "0";
        }
        if (StringUtils.isNotEmpty(serialId)) {
            m_GameInfo.serial_id = serialId;
        } else {
            m_GameInfo.serial_id = "0";
        }
    }

    /**
     * 设置游戏模式
     *
     * @param gamemode 游戏模式
     */
    public void setGameModel(int gamemode) {
        m_GameInfo.game_mode = String.valueOf(gamemode);
    }

    /**
     * 是否打开客户端超分的总开关
     *
     * @param isOpenSuperResolution true表示打开
     */
    public void superResolutionSwitch(boolean isOpenSuperResolution) {
        AndroidCmd(CMDEnum.SuperResolutionSwitch.callCmd, isOpenSuperResolution ? "1" : "0", "", "");
    }

    /**
     * 初始化参数。
     */
    private void init() {
        //保存数据
        sharedPrefs = mContext.getSharedPreferences("gamemsdk_set_xml", 0);

        // WLGameSurfaceView creates its GL surface asynchronously, so the decoder is created and
        // started inside that listener. Other views rely on the SurfaceHolder callbacks, where
        // surfaceChanged starts decoding.
        if (m_surfaceView instanceof WLGameSurfaceView) {
            ((WLGameSurfaceView) m_surfaceView).setOnGLSurfaceCreateListener(new MediaCodecGLRender.OnGLSurfaceCreateListener() {
                @Override
                public void onGLSurfaceCreate(Surface surface1) {
                    Log.e(TAG, "GLSurfaceView ---->>> create");
                    surface = surface1;
                    // mIsStarted must be true before startMediaCodec, because both codec threads
                    // leave their loops at once when it is false.
                    mIsStarted = true;
                    initRender(surface, m_GameInfo.video_width, m_GameInfo.video_height);
                    makeMediaCodec();
                    isPlaying = true;
                    startMediaCodec();
                }
            });
        } else {
            m_surfaceView.getHolder().addCallback(GameActivity.this);
        }
        bufferQueue = new ConcurrentLinkedQueue<byte[]>();
        // The refresh rate drives doFrame's throttle above 110 Hz and allows setMaxCacheData's
        // zero-cache setting.
        refreshRate = (int) mActivity.getWindowManager().getDefaultDisplay().getRefreshRate();
        mWindowRotationUtils = new WindowRotationUtils(mApplication);
        mWindowRotationUtils.register();
        /**
         * androidSDK 31 及以上使用doFrame方法。
         */
        if (Build.VERSION.SDK_INT >= 31) {
            // doFrame mode needs indexQueue, which is created only here.
            isUseDoframe = true;
            Log.e(TAG, " -------- 开始启用doFrame方式 --------");
        } else {
            Log.e(TAG, " -------- 暂未启用doFrame方式 --------");
        }

        // The frame callback reposts itself from every doFrame call until onDestroy removes it.
        if (isUseDoframe) {
            indexQueue = new ConcurrentLinkedQueue<Integer>();
            Choreographer.getInstance().postFrameCallback(this);
        }
        MyLog.e(TAG, "屏幕刷新率-----》" + refreshRate + "  maxCacheNum --->> " + maxCacheNum);
    }

    /**
     * 初始化触屏系数.
     */
    private void initTouchScale(int width, int height) {
        // Until canCalculateTouchScale allows it, the previous scales (initially 1) are kept.
        if (!m_GameInfo.canCalculateTouchScale()) {
            return;
        }

        // Example: a view of 2400x1080 with a base of 1920x864 gives scales of 1.25 in both
        // directions.
        m_TouchScaleX = (float) width / (float) m_GameInfo.getTouchScaleBaseWidth();
        m_TouchScaleY = (float) height / (float) m_GameInfo.getTouchScaleBaseHeight();
    }

    /**
     * 编码格式
     *
     * @param mime
     */
    private void initMimeType(int mime) {
        // 21 selects HEVC and 18 selects AVC. 0 selects HEVC when
        // GameIdResolver.isCanUseH265Codec() allows it, otherwise AVC. Any other value leaves
        // vmime and video_codec unchanged.
        switch (mime) {
            case 21:
                m_GameInfo.video_codec = 21;
                vmime = "video/hevc";
                break;
            case 18:
                m_GameInfo.video_codec = 18;
                vmime = "video/avc";
                break;
            case 0:
                if (GameIdResolver.isCanUseH265Codec()) {
                    m_GameInfo.video_codec = 21;
                    vmime = "video/hevc";
                } else {
                    m_GameInfo.video_codec = 18;
                    vmime = "video/avc";
                }
                break;
        }
        Log.d(TAG_CODEC, "mime----->" + vmime);
    }

    /**
     * 加载启动配置
     */
    @Deprecated
    private void loadConfig() {
        if (mMyUser == null) {
            mMyUser = MyUser.getInstances();
        }

        m_GameInfo.login_token = mMyUser.getToken();
        if (StringUtils.isNotEmpty(mMyUser.getUserId())) {
            m_GameInfo.account_id = mMyUser.getUserId();
        }

        // 目前设置成100音量
        m_GameInfo.sound_volume = 100;

        // The sizes are stored as strings and parsed with Integer.valueOf, so a non-numeric stored
        // value throws NumberFormatException out of this method.
        m_GameInfo.video_width = Integer.valueOf(sharedPrefs.getString("perf_key_video_width", "0"));
        m_GameInfo.video_height = Integer.valueOf(sharedPrefs.getString("perf_key_video_height", "0"));
        // The default bitrate is the last entry of GameSdk.bitratePresets.
        m_GameInfo.video_bitrate = sharedPrefs.getInt("perf_key_video_bitrate", GameSdk.bitratePresets[GameSdk.bitratePresets.length - 1]);
        m_GameInfo.is_udp = sharedPrefs.getInt("is_udp", 0);
        m_GameInfo.game_fps = Integer.valueOf(sharedPrefs.getString("perf_key_video_framerate", "30"));
        m_GameInfo.uuid = mMyUser.getUuId();
        m_GameInfo.client_type = "stb_obrevo";
        m_GameInfo.use_mediacodec = sharedPrefs.getBoolean("perf_key_use_mediacodec", true);
    }

    /**
     * 连接游戏服务器。
     */
    @Deprecated
    private void ConnectGS() {
        loadConfig();
        // The whole m_GameInfo goes to the native startGame command as JSON. A non-zero result is
        // followed by stopGame and error 6027.
        if (mActivity == null || mActivity.isFinishing()) return;
        int result = AndroidCmd("startGame", GsonUtils.toJSONString(m_GameInfo), "", "");
        if (result != 0) {
            AndroidCmd("stopGame", "", "", "");
            handleUIRequest(6027, mApplication.getString(R.string.obrevo_game_start_game_error), 8);
            return;
        }
        handleUIRequest(6028, "底层模块启动成功...", 0);
    }

    /**
     * 关闭游戏。
     */
    public void onDestroy(boolean isExit) {
        // ExitGame is set first, so that showGameDisconnectImpl, connectRunable,
        // getAppExtraDataRunnable and onPause return early during and after teardown.
        Log.e(TAG_CODEC, "onDestory......");
        //设置游戏退出标记
        ExitGame = true;
        // When a reconnect is still connecting, the calling thread is blocked for 1.5 s before
        // teardown continues.
        if (reConnect && isConnecting) {
            try {
                Thread.sleep(1500);
            } catch (Exception e) {
            }
        }
        try {
            // Pending runnables are removed before the handlers are set to null further down, so
            // none of them runs against cleared state.
            if (mHandler != null) {
                if (authRunable != null) {
                    mHandler.removeCallbacks(authRunable);
                }
                mHandler.removeCallbacks(getAppExtraDataRunnable);
                removeResizeRetryRunnable();
                mHandler.removeCallbacksAndMessages(null);
            }
            // m_GameHandler's queue is emptied only inside the connectRunable check; that field is
            // set when the object is built.
            if (m_GameHandler != null) {
                if (connectRunable != null) {
                    m_GameHandler.removeCallbacks(connectRunable);
                    m_GameHandler.removeCallbacksAndMessages(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These flags are cleared before exitGame, so input, statistics and codec error handling
        // stop acting on this session.
        isRunning = false;
        mIsStarted = false;
        isRestart = false;
        isShowErrorMsg = false;
        isDelete = false;
        isConnect = false;
        //退出游戏
        exitGame(isExit);
        //重置数据
        resetData();
        //停止解码器
        releaseCodec();
        // Cleared only after releaseCodec, because releaseCodec uses it to choose the native
        // release path.
        sSuportSr = false;
        //释放Surface
        if (surface != null) {
            try {
                surface.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Removing the holder callback and dropping the view reference keeps later surface events
        // away from this instance.
        if (m_surfaceView != null) {
            SurfaceHolder surfaceHolder = m_surfaceView.getHolder();
            surfaceHolder.getSurface().release();
            surfaceHolder.removeCallback(GameActivity.this);
            m_surfaceView = null;
        }
        mApplication = null;
        m_GameHandler = null;
        mActivity = null;
        mContext = null;
        mHandler = null;
        bufferQueue = null;
        indexQueue = null;
        // The weak-network counters are reset only here, not in resetData.
        mWeakNetworkObserve.resetData();
        //关闭视频保存
        SaveVideoStreamProtocol saveVideoStreamProtocol = GameLibProtocolService.getService(SaveVideoStreamProtocol.class);
        if (saveVideoStreamProtocol != null) {
            saveVideoStreamProtocol.close();
        }
        // doFrame reposts itself unconditionally, so this removal is what ends the vsync loop.
        Choreographer.getInstance().removeFrameCallback(this);

        // The rotation listener is unregistered and dropped; getWindowRotation cannot be used
        // after this.
        if (mWindowRotationUtils != null) {
            mWindowRotationUtils.unRegister();
            mWindowRotationUtils = null;
        }

        Log.e(TAG, "stoping Game =======================>>>>>.....");
    }

    /**
     * 重置所有数据
     */
    private void resetData() {
        // Clears per-session statistics, flags and counters; initSurfaceView and onDestroy call
        // it. It also restores srUpValue to 2 and audioSimpleBate to true, and drops any deferred
        // decoderDowngradeRunnable.
        error_msg = "";
        //累计详情
        drop_frames = 0;
        //累计详情 次数
        audio_loss = 0;
        //累计卡顿时间
        caton_time = 0;
        ping_data = 0;
        udpping = 0;
        datasize = 0;
        dataLength = 0;
        packetLossRate = 0;
        packetLossTime = 0;
        packetLossCont = 0;
        packetLossNum = 0;
        packetLossTotalNum = 0;
        packetLossTotalTime = 0;

        token = "";
        UID = "";
        //首帧
        isOneCodecFps = false;
        oneCodeFpsTime = 0;

        gameDatatime = 0;

        // The video size goes back to 0, so initVideoFormat falls back to 1280x720 until a decoded
        // or server-reported size is known.
        m_GameInfo.video_width = 0;
        m_GameInfo.video_height = 0;
        m_GameInfo.video_bitrate = 0;
        m_GameInfo.serverVideoWidth = 0;
        m_GameInfo.serverVideoHeight = 0;

        decodeStartTime = 0;
        decodeTimeTotal = 0;
        AUTHFLAG = false;
        reConnect = false;
        isSufaceviewD = false;
        isConnect = false;
        ONPAUSE_SEND = false;
        isInitClient = false;
        recordNum = 0;
        isAuth = false;
        //低延时模式开关初始化
        audioSimpleBate = true;

        startConnectTime = 0;
        // The list object is kept and emptied, so unconfirmed data from the previous session is
        // not resent.
        if (gameDataList != null && gameDataList.size() > 0) {
            gameDataList.clear();
        }
        gameDataIndex = 0;

        decodecNum = 0;
        renderFps = 0;
        srAvgTime = 0;
        srMaxTime = 0;
        videoDataNum = 0;
        isSendTouchDown = false;
        reSendState = false;

        queueInputnanoTime = 0;

        isConnected = false;
        lastDecodeFrameWidthHeight = "";

        receiveAudioNum = 0;
        playAudioNum = 0;

        canReportCodecInputError = true;
        canReportCodecOutputError = true;

        // A downgrade waiting for first_video is dropped, and the one-shot guard is reopened.
        decoderDowngradeRunnable = null;
        decoderInOutBufferErrorCount = 0;
        isDecoderDowngrading = false;
        srUpValue = 2f;
    }

    /**
     * 停止解码线程
     */
    private void stopMediaCodecThread() {
        // The threads leave their loops only once isPlaying is false, so this method returns
        // without joining while it is true.
        if (isPlaying) {
            Log.e(TAG_CODEC, "StopMediaCodecThread: expect stopping but isPlaying is true");
            return;
        }
        // Each join waits at most 500 ms, and the thread references are cleared even if a thread
        // is still alive.
        try {
            if (m_CodecThread != null && m_CodecThread.isAlive()) {
                Log.d(TAG_CODEC, "StopMediaCodecThread: Begin wait CodecThread stopping");
                m_CodecThread.join(500);
                Log.d(TAG_CODEC, "StopMediaCodecThread: CodecThread stopped");
            }
            m_CodecThread = null;
            if (m_DecodeThread != null && m_DecodeThread.isAlive()) {
                Log.d(TAG_CODEC, "StopMediaCodecThread: Begin wait DecodeThread stopping");
                m_DecodeThread.join(500);
                Log.d(TAG_CODEC, "StopMediaCodecThread: DecodeThread stopped");
            }
            m_DecodeThread = null;
        } catch (InterruptedException e) {
            Log.e(TAG_CODEC, "StopMediaCodecThread: InterruptedException Happened");
        }
    }

    /**
     * 释放解码器
     */
    private void releaseCodec() {
        Log.d(TAG_CODEC, "releaseCodec:stop()--release()");
        // isPlaying is cleared first so the codec threads leave their loops and
        // stopMediaCodecThread can join them.
        isPlaying = false;
        // In super-resolution mode the native layer releases its decoder and the method returns at
        // once, leaving the queues untouched.
        if (sSuportSr) {
            AndroidCmd("NDKMediaCodecRelease", "", "", "");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {

                // stop comes before release. On any exception the reference is dropped anyway, so
                // makeMediaCodec builds a new decoder next time.
                if (m_VDecoder != null) {
                    stopMediaCodecThread();
                    m_VDecoder.stop();
                    m_VDecoder.release();
                    m_VDecoder = null;
                    Log.d(TAG_CODEC, "video decoder stopped release. ....");
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "releaseCodec has error " + e.toString());
                m_VDecoder = null;
            }
        }
        // Queued packets and pending output indexes belong to the released decoder and are
        // discarded.
        if (bufferQueue != null) {
            bufferQueue.clear();
        }
        if (indexQueue != null) {
            indexQueue.clear();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void exitGame(boolean isExit) {
        //androidVersion小于16无法启游戏
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }
        // A user exit sends stopGame; other paths send release. Nothing is sent if initClient was
        // never called.
        if (isInitClient) {
            if (isExit) {
                AndroidCmd("stopGame", "", "", "");
            } else {
                AndroidCmd("release", "", "", "");
            }
        }

        MyLog.i(TAG, "exit game succeeded. ");
        mIsStarted = false;
        // The super-resolution engine is torn down on every exit, even without a native client.
        ObreVoSR.getInstance().onDestory();
    }

    /**
     * Activity的onPause
     */
    public void onPause() {
        Log.e(TAG_CODEC, "onPause ......");
        //游戏需要退出
        if (ExitGame)
            return;
        // Suppresses loss and stall notices and IllegalState codec errors until onPauseSendRun
        // clears the flag after resume.
        ONPAUSE_SEND = true;

        if (mWindowRotationUtils != null) {
            mWindowRotationUtils.unRegister();
        }

        if (m_surfaceView != null && m_surfaceView instanceof WLGameSurfaceView) {
            ((WLGameSurfaceView) m_surfaceView).onPause();
        }
        SaveVideoStreamProtocol saveVideoStreamProtocol = GameLibProtocolService.getService(SaveVideoStreamProtocol.class);
        if (saveVideoStreamProtocol != null) {
            saveVideoStreamProtocol.close();
        }
        // Only a running session stops decoding. isPlaying is cleared before stopMediaCodec so the
        // threads leave their loops and can be joined, and decodeStartTime is reset so paused time
        // is not counted as decode time.
        if (mIsStarted && isRunning) {
            MyLog.i("CU_Android", "onPause");

            // 设置ease
            SetEase(false);
            switchAVC(false);
            isPlaying = false;
            decodeStartTime = 0;

            stopMediaCodec();
        }
        MyLog.i(TAG, "CU_Android onPause" + mIsStarted);
    }

    /**
     * Activity的onResume
     */
    public void onResume() {
        Log.i(TAG_CODEC, "CU_Android onResume" + mIsStarted);
        if (mActivity != null) {
            // The refresh rate is read again because the display may have changed while paused.
            refreshRate = (int) mActivity.getWindowManager().getDefaultDisplay().getRefreshRate();
            MyLog.e(TAG, "屏幕刷新率-----》" + refreshRate + "  maxCacheNum --->> " + maxCacheNum);
        }

        if (mWindowRotationUtils != null) {
            mWindowRotationUtils.register();
        }
        if (m_surfaceView != null && m_surfaceView instanceof WLGameSurfaceView) {
            ((WLGameSurfaceView) m_surfaceView).onResume();
        }
        // There is nothing to restore if no session has started or the decoder is still playing.
        if (!mIsStarted || isPlaying) {
            return;
        }

        if (m_surfaceView != null) {
            m_surfaceView.setVisibility(View.VISIBLE);
        }
        // If the surface was destroyed, surfaceChanged resets the decoder once a new surface
        // arrives; otherwise it is reset here.
        if (!isSufaceviewD) {
            resetCodec();

        }

        // onPauseSendRun runs 2000 ms later, so the paused-state suppressions last that long after
        // resume.
        SetEase(true);
        m_GameHandler.postDelayed(onPauseSendRun, ONPAUSE_SEND_TIME);

        // Counters are cleared so the first report after resume does not include the paused
        // interval.
        renderFps = 0;
        decodecNum = 0;
        srAvgTime = 0;
        srMaxTime = 0;
    }

    private Runnable onPauseSendRun = new Runnable() {
        /**
         * <p>延迟还原ONPAUSE_SEND标志，允许发送数据
         */
        @Override
        public void run() {
            // The flag is left set if the activity is finishing.
            if (mActivity != null && !mActivity.isFinishing()) {
                ONPAUSE_SEND = false;
            }
        }
    };


    /**
     * 函数声明。
     *
     * @param command 命令行命令。
     * @param arg1    命令辅助参数值（类型String）
     * @param arg2    命令辅助参数值（类型String）
     * @param arg3    命令辅助参数值（类型String）
     * @return 对各类命令的处理结果。
     */
    public native int AndroidCmd(String command, String arg1, String arg2, String arg3);

    /**
     * 发送输入数据。
     *
     * @param b   输入数据。
     * @param len 数据长度。
     */
    public native void Input(byte[] b, int len);

    /**
     * Old-protocol sensor channel; sendSensorData uses it for sensor types other than 12288.
     */
    public native void InputSensor(byte[] b, int len);

    public native void InputV2(byte[] b, int len);

    public native void InputSensorV2(byte[] b, int len);

    /**
     * 发送字符串消息
     *
     * @param msg 发送消息的内容。
     */
    public native void InputString(String msg);

    /**
     * Receives the command-line bytes from startGame.
     */
    public native void SendStartGameKey(byte[] b, int len);

    public native void SetEase(boolean mode);

    public native void switchAVC(boolean mediacodecs, boolean local, boolean remote);

    /**
     * The index is the one addGameData assigned; the server confirms it through
     * BusinessDataConfirm.
     */
    public native void SendDataToGame(byte[] b, int len, int index);

    /**
     * Called every 1 ms on the main thread by msgRunable for the whole session.
     */
    public native boolean runOnce();

    //初始化jni
    public static native void setAdspLibPath(String adsp_lib_path1, String adsp_lib_path2);
    public static native int loadSrEngine(String sr_so_path, String engine_bin_path, String erf_bin_path, String model_dir);

    /**
     * Called from the GL listener and from every surfaceChanged, with the current video size (0x0
     * before any size is known).
     */
    public native void initRender(Surface surface, int width, int height);

    /**
     * Called from the constructor with this instance.
     */
    public native void initPlug(Object object);

    public static native void destroySrEngine();

    /**
     * 音频播放回调，暂不处理。
     */
    void onAudioPlay(byte[] data) {
    }

    /**
     * 音频解码回调，暂不处理。
     */
    void onAudioDecode(byte[] data) {
    }

    /*
     * 处理来自服务器的消息（用户自定义格式混流）。
     * @param b 消息实体。
     * @param len 消息长度。
     */
    public void MsgFromGame(byte[] b, int len) {
        // Raw bytes go to the UI as type 27, with the length in arg2.
        handleUIRequest(-1, b, len, 27);
    }

    /*
     * 处理来自服务器的消息（用户自定义格式混流）。
     * @param key
     * @param b 消息实体。
     * @param len 消息长度。
     */
    public void MsgFromGameWithKey(String key, byte[] b, int len) {
        MyLog.e(TAG, "MsgFromGameWithKey " + key + "  b.len=" + len);
    }

    /**
     * 处理消息（底层封装好的文本格式消息）。
     *
     * @param cmd  指令。
     * @param arg0 内容。
     */
    public void MsgFromCpp(String cmd, String arg0, String arg1, String arg2) {
        //收到底层回调，连接流程已结束
        isConnecting = false;
        // Some branches compare cmd exactly and others with contains, so the first matching test
        // in the chain wins. Several branches parse numbers without a try block; a
        // NumberFormatException there reaches the caller of MsgFromCpp.
        if (StringUtils.isNotEmpty(cmd)) {

            if (cmd.equals("protoVersion")) {
                // Only "2.2" enables the new protocol. Any other value clears the flag, which
                // makes MsgFromC active again.
                if (StringUtils.isNotEmpty(arg0) && arg0.equals("2.2")) {
                    isNewFromCPPMethod = true;
                } else {
                    isNewFromCPPMethod = false;
                }

            }
            if (cmd.equals("onConnected")) {
                if (StringUtils.isNotEmpty(arg0)) {
                    // On "1", auth waits until the tunnel is up. An empty UID sends Auth with the
                    // token; otherwise AuthEx goes out with the token, the codec and the UID.
                    // authRunable then fires after AUTHTIME (5000 ms) unless AUTHFLAG is set
                    // first.
                    if (arg0.equals("1")) {
                        handleUIRequest(6042, mApplication.getString(R.string.obrevo_game_connect_success), 0);
                        //等待隧道连接完成再鉴权
                        if (isAuth) {
                            if (StringUtils.isEmpty(UID)) {
                                AndroidCmd("Auth", token, "", "");
                            } else {
                                AndroidCmd("AuthEx", token, "" + m_GameInfo.video_codec, UID);
                            }
                            mHandler.postDelayed(authRunable, AUTHTIME);
                        }
                        isConnect = true;
                    } else if (arg0.equals("0")) {
                        showGameDisconnect();
                        //移除连接超时倒计时
                        removeConnectRunnable();
                    }
                }

            } else if (cmd.equals("onDisconnect")) {
                Log.e("MsgFromCpp", "cmd=== " + cmd);
                // AUTHFLAG is set so a pending auth timeout does not raise a second error.
                AUTHFLAG = true;
                showGameDisconnect();
                //移除连接超时倒计时
                removeConnectRunnable();
            } else if (cmd.equals("audio_lost")) {
                try {
                    // While paused, or within 2000 ms of resume, the loss count is not forwarded.
                    if (!ONPAUSE_SEND) {
                        handleUIRequest(6091, "" + Integer.parseInt(arg0), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (cmd.equals("video_lost")) {
                // 6093 marks the loss. When arg1 is present, its count is also sent as 6092, the
                // same code the stall branch uses.
                if (!ONPAUSE_SEND) {
                    try {
                        handleUIRequest(6093, "1", 0);
                        if (StringUtils.isNotEmpty(arg1)) {
                            handleUIRequest(6092, "" + Integer.parseInt(arg1), 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (cmd.contains("发生卡顿")) {
                try {
                    if (!ONPAUSE_SEND) {
                        handleUIRequest(6092, "" + Integer.parseInt(arg0), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (cmd.contains("OnAuthResult")) {
                AUTHFLAG = true;
                if (StringUtils.isNotEmpty(arg0) && arg0.contains("success")) {
                    handleUIRequest(6080, mApplication.getString(R.string.obrevo_game_auth_success), 0);
                }
            } else if (cmd.contains("BitrateChange")) {
                try {
                    if (StringUtils.isNotEmpty(arg0)) {
                        // arg0 is the bitrate and arg2 the server size as "WxH". Example:
                        // "1920x1080" stores 1920 and 1080 and sends 6112 only if this differs
                        // from the stored size; a value that cannot be parsed also sends 6112.
                        // "0x0" is skipped.
                        m_GameInfo.video_bitrate = Integer.parseInt(arg0);
                        //解析服务器下发的分辨率
                        if (StringUtils.isNotEmpty(arg2) && !arg2.contains("0x0")) {
                            try {
                                String[] resolution = arg2.split("x");
                                int widthServer = Integer.parseInt(resolution[0]);
                                int heightServer = Integer.parseInt(resolution[1]);
                                //分辨率有变化则提示
                                if (widthServer != m_GameInfo.serverVideoWidth || heightServer != m_GameInfo.serverVideoHeight) {
                                    handleUIRequest(6112, arg2, 0);
                                }
                                m_GameInfo.serverVideoWidth = widthServer;
                                m_GameInfo.serverVideoHeight = heightServer;
                            } catch (Exception e) {
                                Log.e(TAG, "get server width height error " + e.getLocalizedMessage());
                                handleUIRequest(6112, arg2, 0);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (cmd.contains("GameExit")) {
                try {
                    if (StringUtils.isNotEmpty(arg0)) {
                        // arg0 has the form "code-message": "1001-text" sends 1001 as an error
                        // with "text". Only the part after the first dash is used, so "1001-a-b"
                        // sends "a". Without a dash nothing happens.
                        if (arg0.contains("-")) {
                            String[] exitString = arg0.split("-");
                            handleUIRequest(Integer.parseInt(exitString[0]), exitString[1], 8);
                            showGameDisconnect();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (cmd.contains("first_audio")) {
                handleUIRequest(6094, "", 0);
            } else if (cmd.contains("OnCursorData")) {
                // arg0 containing "show" becomes 1 in arg1 of the type-29 message; arg2 is parsed
                // into arg2.
                if (StringUtils.isNotEmpty(arg0) && StringUtils.isNotEmpty(arg1) && StringUtils.isNotEmpty(arg2)) {
                    handleUIRequest(arg0.contains("show") ? 1 : 0, arg1, Integer.parseInt(arg2), 29);
                }
            } else if (cmd.contains("OnCursorPos")) {
                if (StringUtils.isNotEmpty(arg0) && StringUtils.isNotEmpty(arg1)) {
                    // The position is handed to the main-looper handler, which applies the view
                    // offset and touch scale (message 21616).
                    Message msg = mHandler.obtainMessage();
                    msg.what = 21616;
                    msg.arg1 = Integer.parseInt(arg0);
                    msg.arg2 = Integer.parseInt(arg1);
                    mHandler.sendMessage(msg);
                }
            } else if (isNewFromCPPMethod && cmd.equalsIgnoreCase("ping")) {
                if (StringUtils.isNotEmpty(arg0)) {
                    // An empty value stores 0; editGameData reports the value and then sets it to
                    // 0.
                    ping_data = Integer.parseInt(arg0);
                } else {
                    ping_data = 0;
                }
            } else if (isNewFromCPPMethod && cmd.equalsIgnoreCase("udpping")) {
                if (StringUtils.isNotEmpty(arg0)) {
                    udpping = Integer.parseInt(arg0);
                } else {
                    udpping = 0;
                }
            } else if (isNewFromCPPMethod && cmd.contains("first_video")) {
                // On the first video frame: 6038 goes out as type 19, and 6111 carries arg0 unless
                // this is a reconnect.
                handleUIRequest(6038, "", 19);
                if (!reConnect && StringUtils.isNotEmpty(arg0)) {
                    handleUIRequest(6111, arg0, 0);
                }
                // The stored quality index is read back so later SwitchDisplay cycling starts from
                // it.
                mDiaplayPostion = sharedPrefs.getInt("VideoBitrate", 0);
                isRunning = true;

                if (!isSufaceviewD) {
                    // 设置ease
                    SetEase(true);
                    switchAVC(true);
                } else {
                    switchAVC(false);
                }
                // dataRunable is started once per session; it reposts itself every 2000 ms.
                if (!reSendState) {
                    reSendState = true;
                    m_GameHandler.post(dataRunable);
                }
                // A downgrade requested before the session was running is run 300 ms after the
                // first frame.
                if (decoderDowngradeRunnable != null) {
                    m_GameHandler.postDelayed(decoderDowngradeRunnable, 300);
                }
            } else if (isNewFromCPPMethod && cmd.contains("声音卡顿")) {
                if (!ONPAUSE_SEND) {
                    handleUIRequest(6110, arg0, 0);
                }
            } else if (isNewFromCPPMethod && cmd.contains("Offline")) {
                // Acted on only while started, and only when arg0 splits into exactly two parts,
                // "code-message". Code 1110 also sets AUTHFLAG so no auth timeout follows.
                if (mIsStarted && StringUtils.isNotEmpty(arg0)) {//游戏已经启动
                    String[] exitString = arg0.split("-");
                    if (exitString.length == 2) {
                        String code = exitString[0];
                        String msg = exitString[1];
                        int exitCode = Integer.parseInt(code);
                        if (exitCode == 1110) {//登录校验未通过不重连
                            AUTHFLAG = true;
                        }
                        mIsStarted = false;
                        handleUIRequest(exitCode, msg, 8);
                        showGameDisconnect();
                    }
                }

            } else if (isNewFromCPPMethod && cmd.contains("BandwidthAndFPS")) {
                // arg0 is bytes, arg1 is client frames and arg2 is server fps. Each accepted
                // message drives one editGameData cycle, which is what paces the statistics
                // reports and the first-frame timeout.
                if (isRunning && mIsStarted && (StringUtils.isNotEmpty(arg0) && StringUtils.isNotEmpty(arg1) && StringUtils.isNotEmpty(arg2))) {
                    //arg0数据大小，arg1帧率，arg2服务端帧率
                    dataLength = Integer.parseInt(arg1);
                    datasize = Integer.parseInt(arg0);
                    serverFps = Integer.parseInt(arg2);
                    editGameData();
                }
            } else if (isNewFromCPPMethod && cmd.contains("decode_video_err")) {
                // The error text goes into the next report and is then cleared.
                error_msg = arg0;
            } else if (isNewFromCPPMethod && cmd.contains("open_ime")) {
                handleUIRequest(6077, arg0, 0);
            } else if (isNewFromCPPMethod && cmd.contains("open_url")) {
                handleUIRequest(6079, arg0, 0);
            } else if (cmd.contains("ServerMessage")) {
                try {
                    // The three arguments are sent to the UI as one JSON array under 6113.
                    handleUIRequest(6113, GsonUtils.toJSONString(new String[]{arg0, arg1, arg2}), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (cmd.equalsIgnoreCase("PacketLossCont")) {
                try {
                    // arg2 is "rate,cont,time"; for example "0.5,3,120" gives a rate of 0.5, 3
                    // consecutive losses and 120 for the time. Lists of any other length are
                    // ignored.
                    if (StringUtils.isNotEmpty(arg2)) {
                        String[] ss = arg2.split(",");
                        if (ss.length == 3) {
                            packetLossRate = Double.parseDouble(ss[0]);
                            packetLossCont = Integer.parseInt(ss[1]);
                            packetLossTime = Integer.parseInt(ss[2]);
                            if (packetLossRate > 0) {
                                Log.i(TAG, arg0 + "--" + arg1);
                            }
                        }
                    }
                    // arg1 is "num,totalNum,totalTime", with the same three-part rule.
                    if (StringUtils.isNotEmpty(arg1)) {
                        String[] ss = arg1.split(",");
                        if (ss.length == 3) {
                            packetLossNum = Integer.parseInt(ss[0]);
                            packetLossTotalNum = Integer.parseInt(ss[1]);
                            packetLossTotalTime = Integer.parseInt(ss[2]);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (cmd.equalsIgnoreCase("BusinessDataConfirm")) {
                // arg0 is the index that addGameData returned. Removing the entry stops
                // dataRunable from resending it, and the confirmation is then forwarded as 32.
                if (StringUtils.isNotEmpty(arg0)) {
                    MyLog.e(TAG, "BusinessDataConfirm --->>" + arg0);
                    try {
                        //清除缓存游戏数据
                        int index = Integer.parseInt(arg0);
                        // A non-numeric index is caught, and the confirmation is still forwarded
                        // below.
                        removeGameData(index);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (m_GameHandler != null) {
                        Message message = m_GameHandler.obtainMessage(32);
                        message.obj = arg0;
                        message.sendToTarget();
                    }
                }
            } else if (cmd.equalsIgnoreCase("NoInputNotify")) {
                // Both values are sent as JSON under the keys noInputTime and noInputTotal with
                // code 6066.
                if (StringUtils.isNotEmpty(arg0) && StringUtils.isNotEmpty(arg1)) {
                    Map<String, String> map = new HashMap<>();
                    map.put("noInputTime", arg0);
                    map.put("noInputTotal", arg1);
                    handleUIRequest(6066, GsonUtils.toJSONString(map), 0);
                }
            } else if (cmd.equalsIgnoreCase("onUdpConnected")) {
                if (StringUtils.isNotEmpty(arg0)) {
                    handleUIRequest(6123, arg0, 0);
                }
            } else if (cmd.equalsIgnoreCase("receive_audio_num")) {
                // 已接收到的音频帧数
                if (StringUtils.isNotEmpty(arg0)) {
                    try {
                        receiveAudioNum = Integer.parseInt(arg0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (cmd.equalsIgnoreCase("audio_play_total_num")) {
                // 播放帧数
                if (StringUtils.isNotEmpty(arg0)) {
                    try {
                        playAudioNum = Integer.parseInt(arg0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (cmd.equalsIgnoreCase("ClipBoard")) {
                if (m_GameHandler != null) {
                    Message message = m_GameHandler.obtainMessage(33);
                    message.obj = arg0;
                    message.sendToTarget();
                }
            } else if (TextUtils.equals(cmd.toLowerCase(), "udppingerror")) {
                if (m_GameHandler != null) {
                    Message message = m_GameHandler.obtainMessage(34);
                    message.obj = arg0;
                    message.sendToTarget();
                }
            } else if (TextUtils.equals(cmd, "GSServerVersion")) {
                if (m_GameHandler != null) {
                    Message message = m_GameHandler.obtainMessage(35);
                    message.obj = arg0;
                    message.sendToTarget();
                }
            } else if (TextUtils.equals(cmd, CMDEnum.ReSize.resultCmd)) {
                //重置分辨率的返回值
                Log.d(TAG, "ResizeTexture: " + arg0 + "  " + arg1 + "  " + arg2);

                // 重置分辨率后，移除重置的定时器
                removeResizeRetryRunnable();

                // With the retry loop cancelled, the resize result goes to the UI as 30010.
                if (m_GameHandler != null) {
                    Message message = m_GameHandler.obtainMessage(30010);
                    message.obj = arg0;
                    message.sendToTarget();
                }
            } else if (TextUtils.equals(cmd, CMDEnum.SuperResolutionInfo.resultCmd)) {
                //超分详情，arg1为“平均耗时-最大耗时”
                Log.d(TAG, "sr Info:" + arg0 + " " + arg1 + " " + arg2);

                // arg1 has the form "avg-max"; for example "8-15" stores 8 and 15. Values with
                // fewer than two parts are ignored.
                String[] strings = arg1.split("-");
                if (strings != null && strings.length >= 2) {
                    try {
                        srAvgTime = Integer.parseInt(strings[0]);
                        srMaxTime = Integer.parseInt(strings[1]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } else if (TextUtils.equals(cmd, CMDEnum.RenderInfo.resultCmd)) {//取第一段为渲染帧率
                // Only the first dash-separated part is used as the render frame rate.
                String[] strings = arg0.split("-");
                if (strings != null && strings.length > 0) {
                    try {
                        renderFps = Integer.parseInt(strings[0]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } else if (TextUtils.equals(cmd, CMDEnum.DecodecInfo.resultCmd)) {//解码帧数与解码耗时
                try {
                    // The frame count is replaced and the time is added, so getDecodeTime averages
                    // over the report interval.
                    decodecNum = Integer.parseInt(arg0);
                    decodeTimeTotal += Integer.parseInt(arg1);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (TextUtils.equals(cmd, CMDEnum.ResolutionChanged.resultCmd)) {//超分后分辨率回调
                Log.d(TAG, "sr formatChange:" + arg0 + " " + arg1);
                // The new "WxH" size is stored, so the next initVideoFormat or initRender uses it,
                // and it is forwarded as 30012.
                if (arg0.contains("x")) {
                    String[] strings = arg0.split("x");
                    if (strings != null && strings.length >= 2) {
                        try {
                            m_GameInfo.video_width = Integer.parseInt(strings[0]);
                            m_GameInfo.video_height = Integer.parseInt(strings[1]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (m_GameHandler != null) {
                    Message message = m_GameHandler.obtainMessage(30012);
                    message.obj = arg0;
                    message.sendToTarget();
                }
            } else if (TextUtils.equals(cmd, CMDEnum.SuperResolutionStatus.resultCmd)) {
                Log.d(TAG, "SuperResolutionStatus: 超分连续20次失败");
                if (m_GameHandler != null) {
                    Message message = m_GameHandler.obtainMessage(30013);
                    message.obj = arg0;
                    message.sendToTarget();
                }
            } else if (TextUtils.equals(cmd, CMDEnum.initOpenGlError.resultCmd)) {
                if (m_GameHandler != null) {
                    // The session stops without a disconnect message, and 30015 reaches the UI 300
                    // ms later.
                    showGameDisconnectImpl(false);
                    if (m_GameHandler != null) {
                        Message message = m_GameHandler.obtainMessage(30015);
                        message.obj = arg0;
                        m_GameHandler.sendMessageDelayed(message, 300);
                    }
                }
            } else if (TextUtils.equals(cmd, CMDEnum.JankAndBigJank.resultCmd)) {//上行卡顿统计：JANK与BIG_JANK次数
                try {
                    mWeakNetworkObserve.setJank(Long.parseLong(arg1));
                    mWeakNetworkObserve.setBigJank(Long.parseLong(arg2));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (TextUtils.equals(cmd, CMDEnum.UDPRateStatistics.resultCmd)) {//udp采样时间间隔内的流量统计：当前流量，累计流量
                try {
                    mWeakNetworkObserve.setCurrentflow(Long.parseLong(arg1));
                    mWeakNetworkObserve.setTotalflow(Long.parseLong(arg2));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 回调函数
     * 处理消息（底层的规范消息）。
     *
     * @param category 消息类型。
     * @param msgcode  指令。
     * @param error    内容。
     */
    public void MsgFromC(int category, int msgcode, String error) {
        //使用新协议回调时不再处理旧回调
        if (isNewFromCPPMethod) return;
        // Old-protocol status codes, ignored once protocol 2.2 is active. Each category is turned
        // into a UI code through handleUIRequest.
        switch (category) {
            //游戏连接状态
            case 1:
                switch (msgcode) {
                    case 64:
                        handleUIRequest(6040, mApplication.getString(R.string.obrevo_game_connect_host), 0);
                        break;
                    case 65:
                        handleUIRequest(6041, mApplication.getString(R.string.obrevo_game_connect_host_fail), 8);
                        break;
                    case 66:
                        handleUIRequest(6042, mApplication.getString(R.string.obrevo_game_connect_success), 0);
                        break;
                    case 67:
                        // A disconnect report ends the session only while started.
                        if (mIsStarted) {
                            showGameDisconnect();
                        }
                        break;
                    default:
                        handleUIRequest(6045, error, 0);
                        break;
                }
                break;

            //长时间无操作提示
            case 2: {
                // Warns at most once per IDLE_WARNING_TIME seconds; see m_lastInputTime for a
                // worked example.
                int now = (int) (System.currentTimeMillis() / 1000);
                if (now - m_lastInputTime > IDLE_WARNING_TIME) {
                    handleUIRequest(6066, mApplication.getString(R.string.obrevo_game_game_starting_tishi), 0);
                    MyLog.i(TAG, "请注意，长时间无操作将被服务器断开连接");
                    m_lastInputTime = now;
                }
            }
            break;

            //校验结果
            case 3:
                // 128 switches playback on, or off while the surface is destroyed.
                if (msgcode == 128) {
                    mApplication.getString(R.string.obrevo_game_startgaming);
                    if (!isSufaceviewD) {
                        switchAVC(true);
                    } else {
                        switchAVC(false);
                    }
                } else if (msgcode == 129) {
                    if (error.equals("1")) {
                        mApplication.getString(R.string.obrevo_game_verify_parm);
                    } else if (error.equals("2")) {
                        mApplication.getString(R.string.obrevo_game_verify_tokey);
                    } else if (error.equals("3")) {
                        mApplication.getString(R.string.obrevo_game_verify_online);
                    } else if (error.equals("4")) {
                        mApplication.getString(R.string.obrevo_game_get_game);
                    } else if (error.equals("5")) {
                        mApplication.getString(R.string.obrevo_game_verify_data);
                    } else if (error.equals("6")) {
                        mApplication.getString(R.string.obrevo_game_init_io);
                    } else if (error.equals("7")) {
                        mApplication.getString(R.string.obrevo_game_now_start_game);
                    } else if (error.equals("8")) {
                        // Auth result 129 with "8" starts the session: 6038 as type 19,
                        // dataRunable after 1000 ms, and isRunning set.
                        handleUIRequest(6038, "", 19);
                        m_GameHandler.postDelayed(dataRunable, 1000);
                        mDiaplayPostion = sharedPrefs.getInt("VideoBitrate", 0);
                        isRunning = true;
                    }
                } else {
                    handleUIRequest(6039, error, 0);
                }
                break;

            //游戏链接操作结果
            case 4:
                switch (msgcode) {
                    case 32:
                        handleUIRequest(6046, mApplication.getString(R.string.obrevo_game_login_host_success), 0);
                        break;
                    case 33:
                        // Login failure: "1" to "8" map to codes 6047 to 6054 with a matching
                        // message. Any other value keeps 6055 and shows the raw code. All are sent
                        // as errors with the login-failed prefix.
                        String msg2 = "";
                        int what = 6055;
                        if (error.equals("1")) {
                            what = 6047;
                            msg2 = mApplication.getString(R.string.obrevo_game_unkonw_error);
                        } else if (error.equals("2")) {
                            what = 6048;
                            msg2 = mApplication.getString(R.string.obrevo_game_no_support_client);
                        } else if (error.equals("3")) {
                            what = 6049;
                            msg2 = mApplication.getString(R.string.obrevo_game_invalid_login);
                        } else if (error.equals("4")) {
                            what = 6050;
                            msg2 = mApplication.getString(R.string.obrevo_game_host_is_user);
                        } else if (error.equals("5")) {
                            what = 6051;
                            msg2 = mApplication.getString(R.string.obrevo_game_host_decline_login);
                        } else if (error.equals("6")) {
                            what = 6052;
                            msg2 = mApplication.getString(R.string.obrevo_game_get_data_error);
                        } else if (error.equals("7")) {
                            what = 6053;
                            msg2 = mApplication.getString(R.string.obrevo_game_start_game_error);
                        } else if (error.equals("8")) {
                            what = 6054;
                            msg2 = mApplication.getString(R.string.obrevo_game_no_suport_game_mode);
                        } else {//未知原因
                            msg2 = "未知原因。Code: <" + error + ">";
                        }
                        handleUIRequest(what, mApplication.getString(R.string.obrevo_game_login_host_fail) + "==" + msg2, 8);
                        break;
                    case 34:
                        handleUIRequest(6056, mApplication.getString(R.string.obrevo_game_login_fail_not_support_client), 8);
                        break;
                    case 36:
                        // Stop reasons "1" to "4" map to 6057 to 6060; anything else stays 6061.
                        String stopMsg = "";
                        int code = 6061;
                        if (error.equals("1")) {
                            stopMsg = mApplication.getString(R.string.obrevo_game_user_exit);
                            code = 6057;
                        } else if (error.equals("2")) {
                            stopMsg = mApplication.getString(R.string.obrevo_game_game_proc_exit);
                            code = 6058;
                        } else if (error.equals("3")) {
                            stopMsg = mApplication.getString(R.string.obrevo_game_game_time_lack);
                            code = 6059;
                        } else if (error.equals("4")) {
                            stopMsg = mApplication.getString(R.string.obrevo_game_auto_exit);
                            code = 6060;
                        } else {//未知原因
                            stopMsg = mApplication.getString(R.string.obrevo_game_unkonw_stop_host) + "Code: <" + error + ">";
                        }
                        handleUIRequest(code, stopMsg, 8);
                        break;
                    default:
                        handleUIRequest(6062, error, 0);
                        break;
                }
                break;

            case 5:
                if (msgcode != 1) {
                    handleUIRequest(6065, error, 0);
                }
                break;

            //网络延迟
            case 8:
                // -500 is stored as 500, and every reading goes to the UI as type 25.
                if (msgcode == -500) {
                    ping_data = 500;
                } else {
                    ping_data = msgcode;
                }

                handleUIRequest(-1, "" + ping_data, 25);
                if (ping_data >= 500) {
                    //累计次数
                    ping_count++;
                    // Five readings of 500 or more in a row raise the unstable-network notice and
                    // restart the count; any lower reading resets the count to 0.
                    if (ping_count >= 5) {
                        ping_count = 0;
                        showGamemsg("『当前您的网络不稳定，游戏可能出现卡顿』");
                    }
                } else {
                    ping_count = 0;
                }
                break;

            case 9:
                if (StringUtils.isNotEmpty(error)) {
                    handleUIRequest(6070, error, 8);
                }
                break;

            //异常信息
            case 10:
                if (StringUtils.isNotEmpty(error)) {
                    // The text is kept for the next statistics report.
                    error_msg = error;
                    //开启日志
                    if (isOpen) {
                        showGamemsg(error);
                    }
                }
                break;

            case 11:
            case 12:
                break;

            //异常信息
            case 13:
                if (StringUtils.isNotEmpty(error)) {
                    //开启日志
                    if (isOpen) {
                        showGamemsg(error);
                    }
                    // The four characters before the first dash are taken as the exit code.
                    // Example: "code1110-text" has its dash at index 8, so start = 4, code =
                    // "1110" and message "text". A dash at index 4 or lower gives start ≤ 0 and is
                    // skipped.
                    if (mIsStarted && error.contains("-")) {//游戏已经启动
                        int indexof = error.indexOf("-");
                        int strat = indexof - 4;
                        //暂时只判断是4位数
                        if (strat > 0) {
                            String code = error.substring(strat, indexof);
                            String msg = error.substring(indexof + 1, error.length());
                            int exitCode = Integer.parseInt(code);
                            // 1110 sets AUTHFLAG so no auth timeout follows. isShowErrorMsg is set
                            // before the send, so the error goes out immediately and later type-8
                            // errors are not delayed.
                            if (exitCode == 1110) {
                                AUTHFLAG = true;
                            }
                            mIsStarted = false;

                            isShowErrorMsg = true;
                            handleUIRequest(exitCode, msg, 8);
                        }
                    }
                }
                break;

            case 15:
                handleUIRequest(6077, error, 0);
                break;

            case 16:
                handleUIRequest(6079, error, 0);
                break;

            default:
                handleUIRequest(6063, error, 0);
                break;

        }

    }

    /**
     * 显示游戏当中的状态消息。
     *
     * @param msg 消息内容。
     */
    private void showGamemsg(String msg) {
        //显示游戏异常调用
        Message msgReal = mHandler.obtainMessage();
        msgReal.what = 21608;
        msgReal.obj = msg;
        mHandler.sendMessage(msgReal);
    }

    /**
     * 设置游戏状态。
     */
    private void setGameStop(boolean isExit) {
        // Skipped when the activity is finishing or an error message is already shown; teardown is
        // then left to the host app.
        if (mActivity != null && !mActivity.isFinishing()) {
            if (!isShowErrorMsg) {
                onDestroy(isExit);
            }
        }
    }

    /**
     * 游戏异常测试
     */
    public void cusDisconnect() {
        try {
            showGameDisconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 游戏连接中断。
     */
    private void showGameDisconnect() {
        showGameDisconnectImpl(true);
    }

    private void showGameDisconnectImpl(boolean throwErrorMsg) {
        Log.e("showGameDisconnect", "------->running....");
        // After onDestroy has started, disconnect handling is skipped entirely.
        if (ExitGame) {
            Log.e(TAG, "showGameDisconnect: already exitGame");
            return;
        }
        // The session flags are cleared and ease is turned off; releaseRunable then sends the
        // native release 150 ms later and cancels the connect timeout.
        mIsStarted = false;
        isRunning = false;
        SetEase(false);
        //退出游戏
        mHandler.postDelayed(releaseRunable, 150);
        // At most one disconnect message is sent: none if an error is already shown or
        // throwErrorMsg is false.
        if (isShowErrorMsg) {
            return;
        }

        if (!throwErrorMsg) {
            Log.d(TAG, "do not throwErrorMsg!!!");
            return;
        }

        // 6041 if the tunnel never connected, 6075 if it did; both are sent as errors (type 8).
        if (!isConnect) {
            handleUIRequest(6041, mApplication.getString(R.string.obrevo_game_connect_host_fail), 8);
        } else {
            handleUIRequest(6075, mApplication.getString(R.string.obrevo_game_disconnect_error), 8);
        }

    }

    private void reportCreateDecoderError(String mime, Exception e) {
        if (m_GameHandler != null) {
            // The mime type and exception text travel in a Bundle under "mime" and "errorMsg" with
            // type 26.
            Message message = m_GameHandler.obtainMessage(26);
            Bundle bundle = new Bundle();
            bundle.putString("mime", mime);
            bundle.putString("errorMsg", e == null ? "null" : e.toString());
            message.setData(bundle);
            message.sendToTarget();
        }
    }

    /*
     * 向UI主线程发送请求。
     * @param what 消息类型。
     * @param msg 消息内容。
     */
    protected void handleUIRequest(int what, String msg, int functionSwitch) {
        if (m_GameHandler != null) {
            // The first type-8 error while isShowErrorMsg is false sets that flag and is delivered
            // 500 ms later. Type-8 calls made after that take the normal path below and are sent
            // at once.
            if (functionSwitch == 8 && !isShowErrorMsg) {
                isShowErrorMsg = true;
                Message msgReal = m_GameHandler.obtainMessage(functionSwitch);
                msgReal.obj = msg;
                msgReal.arg1 = what;
                //错误提示延迟500ms发送
                m_GameHandler.sendMessageDelayed(msgReal, 500);
                return;
            }

            Message msgReal = m_GameHandler.obtainMessage(functionSwitch);
            msgReal.obj = msg;
            msgReal.arg1 = what;
            m_GameHandler.sendMessage(msgReal);
        }
    }

    /**
     * Same as above with a second integer in arg2, and without the type-8 delay handling.
     */
    protected void handleUIRequest(int what, String msg, int what_arg2, int functionSwitch) {
        if (m_GameHandler != null) {
            final Message msgReal = m_GameHandler.obtainMessage(functionSwitch);
            msgReal.obj = msg;
            msgReal.arg1 = what;
            msgReal.arg2 = what_arg2;
            m_GameHandler.sendMessage(msgReal);
        }
    }

    protected void handleUIRequest(String[] msgStrings, int functionSwitch) {
        if (m_GameHandler != null) {
            Message msgReal = m_GameHandler.obtainMessage(functionSwitch);
            msgReal.obj = msgStrings;
            m_GameHandler.sendMessage(msgReal);
        }
    }

    /**
     * Carries raw bytes in obj and the length in arg2.
     */
    protected void handleUIRequest(int what, byte[] b, int len, int functionSwitch) {
        if (m_GameHandler != null) {
            final Message msgReal = m_GameHandler.obtainMessage(functionSwitch);
            msgReal.obj = b;
            msgReal.arg1 = what;
            msgReal.arg2 = len;
            m_GameHandler.sendMessage(msgReal);
        }
    }

    private void showConfig() {
        handleUIRequest(-1, "显示菜单。。", 23);
    }

    public void Vibration(int type, int strength, int ptScale) {
        // The UI receives "strength,ptScale" in obj and the vibration type in arg2, as type 28.
        handleUIRequest(-1, strength + "," + ptScale, type, 28);
    }

    /**
     * 重写Surface事件方法。
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.i(TAG, "CU_Android surfaceChanged");
        // The native renderer gets the new surface and the current video size on every change.
        initRender(holder.getSurface(), m_GameInfo.video_width, m_GameInfo.video_height);
        // The first change creates and starts the decoder; later changes, or a decoder that
        // already exists, reset it.
        if (!mIsStarted && m_VDecoder == null) {
            Log.i("CU_Android", "Start");
            mIsStarted = true;
            makeMediaCodec();
            isPlaying = true;
            startMediaCodec();
        } else {
            resetCodec();
        }

    }

    /*
     * 启动视频解码器。
     */
    private void startMediaCodec() {
        Log.d(TAG_CODEC, "startMediaCodec");
        boolean fixNDKRendGrayBars = useFixNDKRendGrayBars;
        // In super-resolution mode the native decoder gets the gray-bar and scale settings, then
        // is started.
        if (sSuportSr) {
            AndroidCmd(CMDEnum.FixNDKRendGrayBars.callCmd, fixNDKRendGrayBars ? "1" : "0", "", "");
            AndroidCmd(CMDEnum.SetSrUpValue.callCmd, String.valueOf(srUpValue), "", "");
            AndroidCmd("NDKMediaCodecStart", "", "", "");
            return;
        }
        try {
            if (m_VDecoder != null) {
                String reportName = "";
                // The decoder's component name is reported as 62 on API 18 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    reportName = m_VDecoder.getName();
                    Log.d(TAG_CODEC, "startMediaCodec mediacodec name=" + reportName);
                    if (m_GameHandler != null) {
                        Message message = m_GameHandler.obtainMessage(62);
                        message.obj = reportName;
                        message.sendToTarget();
                    }
                }
                // The decoder must be started before the threads, since they dequeue buffers right
                // away.
                m_VDecoder.start();
                // 创建线程，用于处理解码器输出与输入
                if (m_CodecThread != null) {
                    Log.e(TAG_CODEC, "Last CodecThread not stopped");
                }
                // New threads are created on every start; a thread that did not stop is only
                // logged.
                m_CodecThread = new CodecThread();
                m_CodecThread.start();
                if (m_DecodeThread != null) {
                    Log.e(TAG_CODEC, "Last DecodeThread not stopped");
                }
                m_DecodeThread = new DecodeThread();
                m_DecodeThread.start();

            }
        } catch (final Exception e1) {
            e1.printStackTrace();
            // A start failure triggers the downgrade path with the stack trace.
            decoderDowngrade(DecoderDowngradeEnum.start_decoder_error, vmime, "启动解码器失败：" + StorageUtils.getStackFromException(e1));
            Log.e(TAG_CODEC, "startMediaCodec has error:" + e1.toString());
        }
    }

    /**
     * 重置解码器
     */
    @SuppressLint("WrongConstant")
    private void resetCodec() {
        Log.d(TAG_CODEC, "resetCodec:reset()[androidversion>=21]/stop()--config()");
        // In super-resolution mode the native decoder is stopped and started again, with isPlaying
        // set between the two calls.
        if (sSuportSr) {
            Log.i("CU_Android", "reStart");
            isRestart = true;
            boolean fixNDKRendGrayBars = useFixNDKRendGrayBars;
            AndroidCmd(CMDEnum.FixNDKRendGrayBars.callCmd, fixNDKRendGrayBars ? "1" : "0", "", "");
            AndroidCmd(CMDEnum.SetSrUpValue.callCmd, String.valueOf(srUpValue), "", "");
            AndroidCmd("NDKMediaCodecStop", "", "", "");
            isPlaying = true;
            AndroidCmd("NDKMediaCodecStart", "", "", "");
            switchAVC(true);
            return;
        }
        //mediacodec reset
        if (isPlaying || m_VDecoder == null) {
            return;
        }
        // Reaching here needs isPlaying to be false (threads stopped) and an existing decoder;
        // otherwise the method has already returned.
        try {
            Log.i("CU_Android", "reStart");
            isRestart = true;
            // Clearing the queues keeps packets from before the reset away from the new
            // configuration; isRestart then waits for a key frame.
            if (bufferQueue != null) {
                bufferQueue.clear();
            }
            if (indexQueue != null) {
                indexQueue.clear();
            }
            stopMediaCodecThread();
            // reset() on API 21 and above, stop() below. Either leaves the decoder waiting for
            // configure and start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                m_VDecoder.reset();
                Log.d(TAG_CODEC, "reset codec success");
            } else {
                m_VDecoder.stop();
                Log.d(TAG_CODEC, "stop codec success");
            }

            initVideoFormat();
            String model = Build.MODEL.toLowerCase();
            // Two model substrings get configure flag 2; all other devices get 0.
            if (model.contains("cm201") || model.contains("hg680")) {
                if (surface != null) {
                    MyLog.e("surfaceTexture---------->", "------------------------------");
                    m_VDecoder.configure(videoFormat, surface, null, 2);
                } else {
                    m_VDecoder.configure(videoFormat, m_surfaceView.getHolder().getSurface(), null, 2);
                }

            } else {
                if (surface != null) {
                    MyLog.e("surfaceTexture---------->", "------------------------------");
                    m_VDecoder.configure(videoFormat, surface, null, 0);
                } else {
                    m_VDecoder.configure(videoFormat, m_surfaceView.getHolder().getSurface(), null, 0);
                }
            }
            // isPlaying must be true before startMediaCodec so the new threads keep looping.
            isPlaying = true;
            startMediaCodec();
            switchAVC(true);

        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新创建解码器
     */
    private void reCreateMediaCodec() {
        Log.i(TAG_CODEC, "CU_Android reCreateMediaCodec");
        // A full release and rebuild, used after fatal codec errors and on reconnect when the
        // decoder is missing or the codec changed.
        releaseCodec();
        makeMediaCodec();
        isPlaying = true;
        startMediaCodec();
    }

    /**
     * 创建视频解码器。
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @SuppressLint("WrongConstant")
    private void makeMediaCodec() {
        Log.i(TAG_CODEC, "CU_Android makeMediaCodec:create()--config()");

        // In super-resolution mode the native side creates its decoder for "21" (HEVC) or "18"
        // (AVC) at 1280x720.
        if (sSuportSr) {
            AndroidCmd("NDKMediaCodecMake", vmime.equalsIgnoreCase("video/hevc") ? "21" : "18", "1280", "720");
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            return;
        // An existing decoder is reused and only configured again.
        if (m_VDecoder == null) {
            try {
                Log.d(TAG_CODEC, "makeMediaCodec: createDecoderByType:" + vmime);
                m_VDecoder = MediaCodec.createDecoderByType(vmime);
            } catch (Exception e) {
                e.printStackTrace();
                reportCreateDecoderError(vmime, e);
                decoderDowngrade(DecoderDowngradeEnum.create_decoder_error, vmime, "创建解码器失败：" + StorageUtils.getStackFromException(e));
            }
        }
        try {
            // initVideoFormat reads m_VDecoder's codec info, so it runs after creation. Exceptions
            // here, including those following a failed creation, are caught and printed.
            initVideoFormat();
            String model = Build.MODEL.toLowerCase();
            // Same flag choice as in resetCodec.
            if (model.contains("cm201") || model.contains("hg680")) {
                if (surface != null) {
                    MyLog.e("surfaceTexture---------->", "___------------------------------");
                    m_VDecoder.configure(videoFormat, surface, null, 2);
                } else {
                    m_VDecoder.configure(videoFormat, m_surfaceView.getHolder().getSurface(), null, 2);
                }

            } else {

                if (surface != null) {
                    MyLog.e("surfaceTexture---------->", "___------------------------------");
                    m_VDecoder.configure(videoFormat, surface, null, 0);
                } else {
                    m_VDecoder.configure(videoFormat, m_surfaceView.getHolder().getSurface(), null, 0);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initVideoFormat() {
        // 1280x720 unless both dimensions are known from the server or the decoder.
        int videoWidth = 1280;
        int videoHeight = 720;
        if (m_GameInfo != null && m_GameInfo.video_width > 0 && m_GameInfo.video_height > 0) {
            videoWidth = m_GameInfo.video_width;
            videoHeight = m_GameInfo.video_height;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            String cur_model = Build.MODEL.toLowerCase();
            String cur_brand = Build.BRAND.trim().toLowerCase();
            String cur_product = Build.PRODUCT.toLowerCase();
            Log.e(TAG_CODEC, "model----->>" + cur_model + "\n"
                    + "brand----->>" + cur_brand + "\n"
                    + "product=" + cur_product + "\n"
                    + "hardware:" + Build.HARDWARE + "\n"
                    + "use1080VideoFormat=" + use1080VideoFormat + "\n"
                    + "useHuaweiLowlatency=" + useHuaweiLowlatency);
            //部分机型统一使用1080p的视频格式
            if (cur_model.contains("pixel")
                    || cur_model.contains("vivo x9")
                    || cur_model.contains("m2011k2c")
                    || cur_model.contains("mitv")
                    || cur_model.contains("lenovo z6 lite")
                    || cur_product.contains("aosp_kunlun2")
                    || use1080VideoFormat) {
                // Devices matching a list of model and product substrings, or use1080VideoFormat,
                // get 1920x1080 whatever the stream size.
                videoFormat = MediaFormat.createVideoFormat(vmime, 1920, 1080);
            } else {
                videoFormat = MediaFormat.createVideoFormat(vmime, videoWidth, videoHeight);
            }
            // The substring test matches any model or brand that contains those two letters.
            if (cur_model.contains("mi") || cur_brand.contains("mi")) {
                videoFormat.setInteger("video-lowdelay-mode", 1);
            }
            // Below API R low latency is requested on every device; at R and above only when
            // DecodeUtils reports support.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                videoFormat.setInteger("low-latency", 1);
            }
            boolean suppoerLowLatency = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                suppoerLowLatency = DecodeUtils.isSupportLowLatency(m_VDecoder.getCodecInfo(), vmime);
            }
            // Support is reported to the UI as 63.
            if (suppoerLowLatency) {
                Log.d(TAG_CODEC, "[" + cur_model + "]解码器支持低延时，设置低延时");
                videoFormat.setInteger("low-latency", 1);
                if (m_GameHandler != null) {
                    Message message = m_GameHandler.obtainMessage(63);
                    message.obj = "解码器支持低延时设置";
                    message.sendToTarget();
                }
            } else {
                Log.w(TAG_CODEC, "[" + cur_model + "]解码器不支持低延时");
            }
            // API 31 and above also sets max-input-size 2073600 and frame-rate 60.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                videoFormat.setInteger("max-input-size", 2073600);
                videoFormat.setInteger("frame-rate", 60);
            }
            // Vendor low-latency keys are set when GameIdResolver's vendor check is true, except
            // for two excluded models, or when useHuaweiLowlatency is set; this is reported as 64.
            if ((GameIdResolver.isHUAWEI() && !cur_model.contains("duk-al20") && !cur_model.contains("hwi-al00"))
                    || useHuaweiLowlatency) {
                Log.w(TAG_CODEC, "[" + cur_model + "]设置华为提供的低延时方法");
                videoFormat.setInteger("vendor.hisi-ext-low-latency-video-dec.video-scene-for-low-latency-req", 1);
                videoFormat.setInteger("vendor.hisi-ext-low-latency-video-dec.video-scene-for-low-latency-rdy", -1);
                if (m_GameHandler != null) {
                    Message message = m_GameHandler.obtainMessage(64);
                    message.obj = "华为手机解码器支持低延时设置";
                    message.sendToTarget();
                }
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Clearing the flag lets onResume and reconnects restart the decoder again.
        isSufaceviewD = false;
        Log.i(TAG, "CU_Android surfaceCreated");
    }

    /*
     * 停止视频解码器。
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "CU_Android surfaceDestroyed");
        // isPlaying is cleared before stopMediaCodec so the codec threads can be joined.
        isPlaying = false;
        isSufaceviewD = true;
        stopMediaCodec();
    }

    private void stopMediaCodec() {
        Log.d(TAG_CODEC, "stopMediaCodec");
        // Playback is switched off first. In super-resolution mode only the native decoder is
        // stopped.
        switchAVC(false);
        if (sSuportSr) {
            AndroidCmd("NDKMediaCodecStop", "", "", "");
            return;
        }
        try {
            // The decoder object is kept after reset or stop, so resetCodec can configure it
            // again.
            if (m_VDecoder != null) {
                stopMediaCodecThread();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    m_VDecoder.reset();
                    Log.d(TAG_CODEC, "reset codec success");
                } else {
                    m_VDecoder.stop();
                    Log.d(TAG_CODEC, "stop codec success");
                }
                Log.d(TAG_CODEC, "stop codec success");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG_CODEC, "stopMediaCodec: " + e.toString());
        }
        if (bufferQueue != null) {
            bufferQueue.clear();
        }
        if (indexQueue != null) {
            indexQueue.clear();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    void onVideoDecode(byte[] b) {
        // The first-frame timestamp is refreshed before any other check, even for packets that are
        // then dropped.
        if (!isOneCodecFps) {
            oneCodeFpsTime = System.currentTimeMillis();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            return;
        // While paused or not started, packets are dropped before being counted.
        if (!mIsStarted || m_VDecoder == null || !isPlaying)
            return;
        // Under protocol 2.2, BandwidthAndFPS supplies these figures instead.
        if (!isNewFromCPPMethod) {
            //带宽数据统计
            dataLength++;
            datasize += b.length;
        }
        // 累积收到数据包数量
        videoDataNum++;
        // The cache limit follows the packet count of the current report interval.
        setMaxCacheData(videoDataNum);
        // After a reset, everything before the first key frame is discarded.
        if (isRestart) {
            if (!isFrame(b)) return;
            isRestart = false;
        }

        // Each packet kept is also passed to the stream-saving service when one is registered.
        SaveVideoStreamProtocol saveVideoStreamProtocol = GameLibProtocolService.getService(SaveVideoStreamProtocol.class);
        if (saveVideoStreamProtocol != null) {
            saveVideoStreamProtocol.saveVideoStream(b, this);
        }
        // The lock only covers recreating a queue that onDestroy set to null.
        synchronized (this) {
            if (bufferQueue != null) {
                bufferQueue.offer(b);
            } else {
                bufferQueue = new ConcurrentLinkedQueue<byte[]>();
                bufferQueue.offer(b);
            }
        }
    }

    /**
     * Example: 10 packets so far give 5, 30 give 3, and 60 give 0 when refreshRate is positive.
     * editGameData resets videoDataNum at each report, so each interval starts again at 5.
     */
    private void setMaxCacheData(int videoData) {
        //修改缓存数量
        if (videoData >= 20 && videoData <= 50) {
            maxCacheNum = 3;
        } else if (videoData > 50) {
            if (refreshRate > 0) {
                maxCacheNum = 0;
            }
        } else {
            maxCacheNum = 5;
        }
    }

    public boolean isFrame(byte[] data) {
        boolean isframe = false;
        // H.264 counts as a key frame when a 4-byte start code is followed by 0x67, or when the
        // fifth byte's low five bits are 5; for example 00 00 00 01 65 gives 0x65 & 0x1f = 5. Only
        // that first NAL header is checked, and data shorter than 5 bytes gives false.
        if (m_GameInfo.video_codec == 18) {
            if (data != null && data.length >= 5) {
                //264 SPS 为 0x67 , 关键帧类型为 5
                if ((data[0] == 0x00 && data[1] == 0x00 && data[2] == 0x00 && data[3] == 0x01 && data[4] == 0x67)
                        || (data[4] & 0x1f) == 0x05) {
                    isframe = true;
                }

            }
        } else if (m_GameInfo.video_codec == 21) {
            // HEVC shifts each byte into pastTwoBytes. Example: 00 00 01 26 makes it 0x00000126,
            // the 0xffffff00 mask leaves 0x100 = 256, and the NAL type is (0x26 & 0x7e) >> 1 = 19.
            int offset = 0;
            int pastTwoBytes = -1;
            // The last byte is never examined, and the scan stops at the first NAL type from 16 to
            // 23. Codecs other than 18 and 21 give false.
            while (offset < data.length - 1) {
                // 寻找 start_code_prefix
                pastTwoBytes = (pastTwoBytes << 8) + data[offset];

                if ((pastTwoBytes & 0xffffff00) == 256) {
                    int nalStartCode = (pastTwoBytes & 0x000000ff);
                    int naluType = (nalStartCode & 0x00007e) >> 1;
                    // 265 IRAP 类型为 16~23
                    switch (naluType) {
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                            isframe = true;
                    }
                    if (isframe) {
                        break;
                    }
                }
                offset++;
            }

        }
        return isframe;
    }

    @Deprecated
    public void startGameTest() {
        //这里直接连接游戏服务器。
        ConnectGS();
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (isUseDoframe && isPlaying && indexQueue != null && m_VDecoder != null) {
            // Above 110 Hz a frame is rendered only when more than 12 ms have passed. At 120 Hz,
            // with vsyncs about 8.3 ms apart, roughly every other vsync renders.
            boolean canRender;
            //高刷新率屏幕下限制渲染间隔
            if (refreshRate > 110) {
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - lastTime <= 12) {
                    canRender = false;
                } else {
                    lastTime = currentTimeMillis;
                    canRender = true;
                }
            } else {
                canRender = true;
            }
            if (canRender) {
                try {
                    Integer outputIndex = indexQueue.poll();
                    if (outputIndex != null) {
                        // On API 21 and above the vsync time is the render timestamp; below that
                        // the buffer is rendered at once.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            m_VDecoder.releaseOutputBuffer(outputIndex.intValue(), frameTimeNanos);
                        } else {
                            m_VDecoder.releaseOutputBuffer(outputIndex.intValue(), true);
                        }
                        renderFps++;
                    }
                } catch (Exception e) {
                    reportOutputBufferError(e, "from doFrame");
                }
            }
        }
        // Reposted on every call, even when nothing is rendered, until onDestroy removes it.
        Choreographer.getInstance().postFrameCallback(this);
    }

    /**
     * 将缓存队列中的数据送入解码器
     */
    private void bufferQueueToQueueInput() {
        // Copying the field reference means the null check and the peek use the same queue.
        ConcurrentLinkedQueue<byte[]> queue = bufferQueue;
        if (queue != null && mIsStarted && isPlaying) {
            try {
                if (queue.peek() != null) {
                    String model = Build.MODEL.toLowerCase();
                    // Waits 50 µs for an input buffer, or does not wait at all on two model
                    // substrings.
                    int inputIndex = !model.contains("cm201") && !model.contains("hg680") ? m_VDecoder.dequeueInputBuffer(50)
                            : m_VDecoder.dequeueInputBuffer(0);
                    if (inputIndex >= 0) {
                        // Marks the start of a decode-time measurement that CodecThread closes at
                        // the next output.
                        if (decodeStartTime == 0) {
                            decodeStartTime = System.currentTimeMillis();
                        }
                        // Taken only after an input buffer is available, so packets wait in the
                        // queue rather than being lost.
                        byte[] frame = bufferQueue.poll();
                        ByteBuffer buffer = m_VDecoder.getInputBuffers()[inputIndex];
                        ((Buffer) buffer).clear();
                        buffer.put(frame, 0, frame.length);
                        // Example: the first packet gets 5000 µs and the second 10000 µs.
                        long presentationTimeUs = (queueInputnanoTime += 5) * 1000;
                        m_VDecoder.queueInputBuffer(inputIndex, 0, frame.length, presentationTimeUs, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                reportInputBufferError(e, "from DecodeThread");
            }
        }
    }

    private void postResetCodec() {
        Log.w(TAG_CODEC, "postResetCodec");
        // isPlaying is cleared so the threads stop. Repeated calls collapse into one reset 500 ms
        // after the last call, run on m_GameHandler's looper.
        isPlaying = false;
        m_GameHandler.removeCallbacks(resetCodecRunable);
        m_GameHandler.postDelayed(resetCodecRunable, 500);
    }

    private void postReCreateCodec() {
        Log.w(TAG_CODEC, "postReCreateCodec");
        // For HEVC, the 21st fatal error since the last reset of the counter triggers a downgrade
        // instead of a rebuild, and the counter starts again at 0.
        decoderInOutBufferErrorCount++;
        //265解码持续异常时降级
        if (decoderInOutBufferErrorCount > 20 && vmime.equalsIgnoreCase("video/hevc")) {
            decoderDowngrade(DecoderDowngradeEnum.input_output_buffer_error, vmime,
                    "In/Out buffer持续异常：" + decoderInOutBufferErrorCount);
            decoderInOutBufferErrorCount = 0;
            return;
        }
        // Same debounce as postResetCodec: one rebuild 500 ms after the last request.
        isPlaying = false;
        m_GameHandler.removeCallbacks(reCreateCodecRunable);
        m_GameHandler.postDelayed(reCreateCodecRunable, 500);
    }

    private void postResetReportCodecError() {
        Log.w(TAG_CODEC, "postResetReportCodecError");
        // Reporting reopens 3000 ms after the last error, so a burst of errors produces at most
        // one report per direction.
        m_GameHandler.removeCallbacks(resetReportCodecErrorRunnable);
        m_GameHandler.postDelayed(resetReportCodecErrorRunnable, 3000);
    }

    public void sendMSGToGame(String msg) {
        if (StringUtils.isNotEmpty(msg)) {
            InputString(msg);
        }
    }

    /**
     * 切换码率
     */
    public String SwitchDisplay() {
        if (mIsStarted) {
            // Cycles the stored quality index. Example: with four presets, 3 becomes 4, which
            // wraps to 0. Without a stored value the last index is used.
            mDiaplayPostion = sharedPrefs.getInt("VideoBitrate", GameSdk.bitratePresets.length - 1);
            mDiaplayPostion++;
            if (mDiaplayPostion > GameSdk.bitratePresets.length - 1) {
                mDiaplayPostion = 0;
            }


            // Both the index and its bitrate are stored, and setDefintion pushes the bitrate to
            // the native layer.
            sharedPrefs.edit().putInt("VideoBitrate", mDiaplayPostion).commit();
            sharedPrefs.edit().putInt("perf_key_video_bitrate", GameSdk.bitratePresets[mDiaplayPostion]).commit();
            String currentDisplay = GameSdk.qualityNames[mDiaplayPostion];
            setDefintion(mDiaplayPostion, true);

            return currentDisplay;
        }
        return "";
    }

    private void initDisplayStr() {
        SetDisplayDefintion();
    }

    public void SetDisplayDefintion() {
        // An out-of-range stored index is replaced by the last one. The bitrate is stored in
        // m_GameInfo only, not sent to the native layer.
        mDiaplayPostion = sharedPrefs.getInt("VideoBitrate", GameSdk.bitratePresets.length - 1);
        if (mDiaplayPostion > GameSdk.bitratePresets.length - 1 || mDiaplayPostion < 0) {
            mDiaplayPostion = GameSdk.bitratePresets.length - 1;
        }
        sharedPrefs.edit().putInt("VideoBitrate", mDiaplayPostion).commit();
        setDefintion(mDiaplayPostion, false);
    }

    /**
     * 设置当前画质参数。
     *
     * @param definition 画质集合的ID。
     * @param mRunning   是否立即通知底层重置码率。
     */
    public void setDefintion(int definition, boolean mRunning) {
        // Indexes 0 to 3 map to the preset with the same index; any other value falls back to
        // preset 0.
        switch (definition) {
            case 0:
                m_GameInfo.video_bitrate = GameSdk.bitratePresets[0];
                break;
            case 1:
                m_GameInfo.video_bitrate = GameSdk.bitratePresets[1];
                break;
            case 2:
                m_GameInfo.video_bitrate = GameSdk.bitratePresets[2];
                break;
            case 3:
                m_GameInfo.video_bitrate = GameSdk.bitratePresets[3];
                break;
            default:
                m_GameInfo.video_bitrate = GameSdk.bitratePresets[0];
                break;
        }

        // Only with mRunning set does the native layer get resetVideoBitrate.
        if (mRunning) {
            AndroidCmd("resetVideoBitrate", "" + m_GameInfo.video_bitrate, "", "");
        }
    }

    /**
     * 设置视频码率。
     *
     * @param bitrate 码率。
     */
    public void setVideoBitrate(int bitrate) {
        // Ignored until a session has started.
        if (mIsStarted) {
            m_GameInfo.video_bitrate = bitrate;
            AndroidCmd("resetVideoBitrate", String.valueOf(bitrate), "", "");
        }
    }

    public String setGameDisplay() {
        return SwitchDisplay();
    }

    public String setGameDisplay(int definition) {
        if (mIsStarted) {
            // An out-of-range index becomes the last preset.
            if (definition > GameSdk.bitratePresets.length - 1 || definition < 0) {
                definition = GameSdk.bitratePresets.length - 1;
            }
            mDiaplayPostion = definition;
            sharedPrefs.edit().putInt("VideoBitrate", mDiaplayPostion).commit();
            sharedPrefs.edit().putInt("perf_key_video_bitrate", GameSdk.bitratePresets[mDiaplayPostion]).commit();
            String currentDisplay = GameSdk.qualityNames[definition];
            setDefintion(mDiaplayPostion, mIsStarted);
            return currentDisplay;
        }
        // Without a running session only the name is returned; nothing is stored.
        if (definition > GameSdk.bitratePresets.length - 1 || definition < 0) {
            definition = GameSdk.bitratePresets.length - 1;
        }
        return GameSdk.qualityNames[definition];
    }

    /**
     * 统计并上报游戏数据
     */
    private void editGameData() {
        // Counts cycles with input queued but no output format change yet. In super-resolution
        // mode this timeout is skipped.
        if (queueInputnanoTime > 0 && !isOneCodecFps && !sSuportSr) {
            recordNum++;
            int maxTime = 2;
            if (sharedPrefs != null) {
                maxTime = sharedPrefs.getInt("codec_error_time", 2);
            }
            // Example: with the default of 2, the second such cycle triggers the
            // decode_first_frame_timeout downgrade and the count restarts.
            if (recordNum >= maxTime) {//首帧解码超时
                recordNum = 0;
                decoderDowngrade(DecoderDowngradeEnum.decode_first_frame_timeout, vmime, "首帧解码超时");
            }
        }
        // Reports are built only while the decoder is playing.
        if (isPlaying) {
            gameDatatime++;
            // With the default "ReceiveDateTime" of 1 every playing cycle reports; with 3, every
            // third cycle reports.
            if (sharedPrefs != null && mIsStarted && sharedPrefs.getInt("ReceiveDateTime", 1) <= gameDatatime) {
                gameDatatime = 0;
                GameMsg gameMsg = new GameMsg();
                gameMsg.setBandWidth(datasize);
                gameMsg.setBitrate(m_GameInfo.video_bitrate);
                gameMsg.setErrorMsg(error_msg);
                gameMsg.setFps(dataLength);
                gameMsg.setNetWorkDelay(ping_data);
                gameMsg.setNetWorkDelayUDP(udpping);
                gameMsg.setNowTime(System.currentTimeMillis());
                gameMsg.setDecodecTime(getDecodeTime());
                gameMsg.setServerFps(serverFps);
                gameMsg.setPacketLossRate(packetLossRate);
                gameMsg.setPacketLossCont(packetLossCont);
                gameMsg.setPacketLossTime(packetLossTime);

                gameMsg.setDecodeFps(decodecNum);
                gameMsg.setRenderFps(renderFps);
                gameMsg.setPacketLoss(packetLossNum);
                gameMsg.setPacketTime(packetLossTotalTime);
                gameMsg.setPacketTotal(packetLossTotalNum);

                gameMsg.setReceiveAudioNum(receiveAudioNum);
                gameMsg.setPlayAudioNum(playAudioNum);
                gameMsg.setSrAvgTime(srAvgTime);
                gameMsg.setSrMaxTime(srMaxTime);

                gameMsg.setJank(mWeakNetworkObserve.getJank());
                gameMsg.setBigJank(mWeakNetworkObserve.getBigJank());
                gameMsg.setCurrentflow(mWeakNetworkObserve.getCurrentflow());
                gameMsg.setTotalflow(mWeakNetworkObserve.getTotalflow());

                // The report goes to the UI as JSON, type 24.
                handleUIRequest(-1, GsonUtils.toJSONString(gameMsg), 24);
                if (caton_time > 0) {
                    //累计卡顿时间
                    caton_time = 0;
                }
                //上报后清空解码帧率，解码总时间，渲染帧率，以及收包次数
                decodecNum = 0;
                // Per-interval decode, render and packet counts are cleared only when a report was
                // sent, so they accumulate over skipped cycles.
                decodeTimeTotal = 0;
                renderFps = 0;
                videoDataNum = 0;

                srAvgTime = 0;
                srMaxTime = 0;
            }
            // Keeps the cycle counter bounded if reports are never sent.
            if (gameDatatime >= 10000) {
                gameDatatime = 0;
            }

            // Ping values are cleared every playing cycle, reported or not.
            if (ping_data > 0) {
                ping_data = 0;
            }
            if (udpping > 0) {
                udpping = 0;
            }
        }
        // Bandwidth figures and error text are cleared every cycle while started, so a cycle
        // without a report drops them.
        if (mIsStarted) {

            dataLength = 0;
            datasize = 0;
            if (StringUtils.isNotEmpty(error_msg)) {
                error_msg = "";
            }

            if (drop_frames > 0) {
                drop_frames = 0;
            }

            audio_loss = 0;
        }

    }

    private long getDecodeTime() {
        // Average decode time in ms, for example 300 ms over 60 frames gives 5; with no frames it
        // is 0.
        if (decodecNum <= 0) {
            return 0L;
        }
        return decodeTimeTotal / decodecNum;
    }

    private void removeConnectRunnable() {
        if (m_GameHandler != null) {
            if (connectRunable != null) {
                m_GameHandler.removeCallbacks(connectRunable);
            }
        }
    }

    public void setVideoScreen() {
        // Needs the size from the post in initSurfaceView, so calling it before layout does
        // nothing.
        if (width <= 0 || height <= 0) {
            Log.e(TAG, "when setVideoScreen found width/height = 0");
            return;
        }

        Log.e(TAG, "setVideoScreen------>>>");
        if (m_surfaceView == null || sharedPrefs == null)
            return;

        MyLog.e("surface----->>宽高", "------>width" + width + "   height=" + height);

        //1:16:9 2:4:3 0:默认
        int height_tmp = 0;
        int width_tmp = 0;
        // Preference "perf_key_video_screen": 1 fits 16:9, 2 fits 4:3, anything else fills the
        // view.
        switch (sharedPrefs.getInt("perf_key_video_screen", 0)) {
            case 1:
                if (width <= height) {
                    // Portrait example: width 1080 gives 1080 / 9 * 16 = 1920; if that fits the
                    // height the width stays 1080, otherwise the width is derived from the height.
                    // Integer division happens first, so 1000 / 9 * 16 gives 1776, not 1777.
                    height_tmp = width / 9 * 16;
                    if (height_tmp > height) {
                        width_tmp = height / 16 * 9;
                        height_tmp = height;
                    } else {
                        width_tmp = width;
                    }
                } else {
                    // Landscape example: 2400x1080 gives 1080 / 9 * 16 = 1920 ≤ 2400, so the view
                    // becomes 1920x1080.
                    width_tmp = height / 9 * 16;
                    if (width_tmp > width) {
                        height_tmp = width / 16 * 9;
                        width_tmp = width;
                    } else {
                        height_tmp = height;
                    }
                }
                break;
            case 2:
                if (width <= height) {
                    height_tmp = width / 3 * 4;
                    if (height_tmp > height) {
                        width_tmp = height / 4 * 3;
                        height_tmp = height;
                    } else {
                        width_tmp = width;
                    }
                } else {
                    width_tmp = height / 3 * 4;
                    if (width_tmp > width) {
                        height_tmp = width / 4 * 3;
                        width_tmp = width;
                    } else {
                        height_tmp = height;
                    }
                }
                break;
            default:
                height_tmp = height;
                width_tmp = width;
                break;
        }
        ViewGroup.LayoutParams layoutParams = m_surfaceView.getLayoutParams();

        // The layout is resized, and the touch scale is computed from the chosen size so touches
        // map onto the shrunken view.
        layoutParams.height = height_tmp;
        layoutParams.width = width_tmp;
        m_surfaceView.setLayoutParams(layoutParams);
        initTouchScale(width_tmp, height_tmp);
    }


    /*
     * 连接游戏服务器。
     * @param addr 服务器地址。
     * @param port 服务器端口。
     * @param token Token。
     * @param uid 游戏用户id
     * @param video_codec 视频编解码类型。
     * @param connectTimeout 连接超时。
     */
    public void connectServer(String addr, int port, int runtime, String token,
                              String uid, int video_codec, int connectTimeout) {
        // Auth after connecting is on by default.
        connectServer(addr, port, runtime, token, uid, video_codec, connectTimeout, true);
    }

    /*
     * 连接游戏服务器。
     * @param addr 服务器地址。
     * @param port 服务器端口。
     * @param token Token。
     * @param uid 游戏用户id
     * @param video_codec 视频编解码类型。
     * @param connectTimeout 连接超时。
     * @param auth 连接成功后是否鉴权。
     */
    public void connectServer(String addr, int port, int runtime, String token,
                              String uid, int video_codec, int connectTimeout, boolean auth) {
        // Needs initSurfaceView to have run, and does nothing after onDestroy.
        if (mApplication == null || mActivity == null) {
            Log.e("GAMEERROR", "mApplication is null.");
            return;
        }
        Log.d(TAG_CODEC, "connectServer....");

        // An empty address, an empty token or a negative port gives error 6041 with no native
        // call.
        if (StringUtils.isEmpty(addr)
                || StringUtils.isEmpty(token) || port < 0) {
            handleUIRequest(6041, mApplication.getString(R.string.obrevo_game_connect_host_fail) + "参数异常，请检查", 8);
            return;
        }
        //androidVersion小于16无法启游戏
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            handleUIRequest(6068, "当前系统版本过低，无法正常启动游戏", 8);
            MyLog.e(TAG, "当前系统版本过低，无法正常启动游戏");
            return;
        }
        //去掉空格
        addr = addr.replace(" ", "");
        // These values are set before the ExitGame check, so they change even when that check
        // returns.
        isAuth = auth;
        recordNum = 0;
        isConnecting = true;
        //需要退出
        if (ExitGame) return;
        // Reset so the first-frame timeout only counts input queued for this connection.
        queueInputnanoTime = 0;
        isDecoderDowngrading = false;
        m_GameInfo.cmd_line = sharedPrefs.getString("start_game_cmd", "");
        // Clearing isShowErrorMsg lets the next error message be shown.
        GameHandler.cancelled = false;
        isShowErrorMsg = false;

        // A second call after a completed first one is handled as a reconnect.
        if (isConnected) {
            reConnect = true;
        }

        // The first connection starts the native polling loop. A reconnect keeps that loop and
        // restarts the decoder unless the surface is gone.
        if (!reConnect) {
            mHandler.post(msgRunable);
        } else {
            mIsStarted = true;
            isPlaying = false;
            isSendTouchDown = false;
            if (!isSufaceviewD) {
                try {
                    // The same codec rebuilds a missing decoder or resets an existing one. A
                    // different codec changes the mime type first, then rebuilds.
                    if (m_GameInfo.video_codec == video_codec) {
                        if (m_VDecoder == null) {
                            reCreateMediaCodec();
                        } else {
                            resetCodec();
                        }
                    } else {
                        initMimeType(video_codec);
                        reCreateMediaCodec();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // isConnect stays false until the native onConnected "1" arrives.
        isConnect = false;
        GameActivity.token = token;
        UID = uid;
        isInitClient = true;
        // "0" for native decoding in super-resolution mode, "1" for the Java decoder.
        AndroidCmd("initMediaCodecType", sSuportSr ? "0" : "1", "", "");
        int errorCode = AndroidCmd("initClient", addr, String.valueOf(port),
                String.valueOf(runtime));
        // A return value of 1 means the native client still exists. No timeout is posted and
        // isConnected stays unchanged.
        if (errorCode == 1) {
            Log.e(TAG, "connectServer: 底层没有析构，不做连接!!!");
            return;
        }
        //连接超时监控
        CONNECTTIMEOUT = connectTimeout;
        startConnectTime = System.currentTimeMillis();
        // connectRunable checks the result when the timeout expires.
        m_GameHandler.postDelayed(connectRunable, connectTimeout);
        isConnected = true;

    }

    private Runnable dataRunable = new Runnable() {
        @Override
        public void run() {
            // Every 2000 ms, unconfirmed data is resent while the tunnel is connected. The loop
            // keeps reposting until m_GameHandler is null, and onDestroy removes it.
            if (isConnect) {
                reSendGameDataToGame();
            }
            if (m_GameHandler != null) {
                m_GameHandler.postDelayed(dataRunable, 2000);
            }
        }
    };
    /**
     * <p>连接超时回调
     */
    private Runnable connectRunable = new Runnable() {
        @Override
        public void run() {
            // Does nothing once connected or exiting.
            if (isConnect || ExitGame) return;
            Log.e("connectRunable", "---------<>>>running");
            if (!isShowErrorMsg) {
                // 100 ms is added to the elapsed time. Example: with a 5000 ms timeout, a run at
                // 4950 ms gives 5050 ≥ 5000 and counts as a timeout.
                long startTime = System.currentTimeMillis();
                startTime = startTime - startConnectTime;
                startTime = startTime + 100;
                if (startTime >= CONNECTTIMEOUT) {
                    Log.e("connectRunable", "---------<>>>timeOut.......");
                    //连接超时
                    handleUIRequest(6043,
                            "连接游戏服务器超时...",
                            8);
                    //退出游戏
                    showGameDisconnect();
                }
            }
        }
    };

    private Runnable resetCodecRunable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG_CODEC, "run: resetCodecRunable");
            resetCodec();
        }
    };

    private Runnable reCreateCodecRunable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG_CODEC, "run: reCreateCodecRunable");
            reCreateMediaCodec();
        }
    };

    private Runnable resetReportCodecErrorRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG_CODEC, "run: resetReportCodecErrorRunnable");
            // Reopens error reporting for both directions.
            canReportCodecInputError = true;
            canReportCodecOutputError = true;
        }
    };


    public void onGamePadButtonEvent(int device, int keyCode, int action) {
        if (!isRunning) return;
        // padInfos is indexed directly by device, and a mapped key code of 0 means the button is
        // ignored.
        GamePadInfo padInfo = KeyCodeMap.padInfos[device];
        int mappedKeyCode = KeyCodeMap.buttonMap.get(keyCode);
        if (mappedKeyCode == 0) return;
        // 8210 or 0 counts as a press, anything else as a release. Example: pressing a button
        // mapped to 0x100 sets that bit in wButtons, and releasing it clears the bit again.
        boolean isPressDown = action == 8210 || action == 0;
        if (isPressDown) {
            padInfo.wButtons |= mappedKeyCode;
        } else {
            padInfo.wButtons &= ~mappedKeyCode;
        }

        // The old encoder takes the device, the changed code and the full button mask; the new one
        // takes the same values.
        if (!isNewInputMehtod) {
            byte[] data = ProtoBufUtils.getInstance().buildXinputKeyData(device, mappedKeyCode, padInfo.wButtons);
            if (data != null) {
                Input(data, data.length);
            }
        } else {
            byte[] data = InputProtoSerializer.getInstance().buildGamePadData(device, mappedKeyCode, padInfo.wButtons);
            if (data != null) {
                InputV2(data, data.length);
            }
        }

        // When bits 0x100 and 0x20 are both held, the mask is cleared and showConfig sends type 23
        // to the UI.
        m_lastInputTime = (int) (System.currentTimeMillis() / 1000);
        //按下L1+BACK弹出设置界面
        if ((padInfo.wButtons & 0x100) != 0 && (padInfo.wButtons & 0x20) != 0) {
            MyLog.w("CU_Android", "同时按下L1+SELECT(BACK)就显示设置界面");
            padInfo.wButtons = 0;
            showConfig();
        }
    }

    public void onGamePadAxisEvent(int device, int keyCode, int x, int y) {
        if (!isRunning) return;
        GamePadInfo padInfo = KeyCodeMap.padInfos[device];

        // Under the old protocol each stick sends X and Y as two messages (axis 1 and 2, stick 1
        // for 8199 and stick 2 for 8200); the new protocol sends one message.
        if (keyCode == 8199) {
            //左摇杆
            if (!isNewInputMehtod) {
                byte[] data = ProtoBufUtils.getInstance().buildXinputJoystickData(device, 1, 1, x);
                if (data != null) {
                    Input(data, data.length);
                }
                byte[] data1 = ProtoBufUtils.getInstance().buildXinputJoystickData(device, 1, 2, y);
                if (data1 != null) {
                    Input(data1, data1.length);
                }
            } else {
                byte[] data = InputProtoSerializer.getInstance().buildJoystickData(device, keyCode, x, y);
                if (data != null) {
                    InputV2(data, data.length);
                }
            }
        } else if (keyCode == 8200) {
            //右摇杆
            if (!isNewInputMehtod) {
                byte[] data = ProtoBufUtils.getInstance().buildXinputJoystickData(device, 2, 1, x);
                if (data != null) {
                    Input(data, data.length);
                }
                byte[] data1 = ProtoBufUtils.getInstance().buildXinputJoystickData(device, 2, 2, y);
                if (data1 != null) {
                    Input(data1, data1.length);
                }
            } else {
                byte[] data = InputProtoSerializer.getInstance().buildJoystickData(device, keyCode, x, y);
                if (data != null) {
                    InputV2(data, data.length);
                }
            }
        } else if (keyCode == 8201) {
            // 8201 sends x as the value for code 1048576; 8208 sends y for code 1048577.
            if (!isNewInputMehtod) {
                byte[] data = ProtoBufUtils.getInstance().buildXinputKeyData(device, 1048576, x);
                if (data != null) {
                    Input(data, data.length);
                }
            } else {
                byte[] data = InputProtoSerializer.getInstance().buildGamePadData(device, 1048576, x);
                if (data != null) {
                    InputV2(data, data.length);
                }
            }
        } else if (keyCode == 8208) {
            if (!isNewInputMehtod) {
                byte[] data = ProtoBufUtils.getInstance().buildXinputKeyData(device, 1048577, y);
                if (data != null) {
                    Input(data, data.length);
                }
            } else {
                byte[] data = InputProtoSerializer.getInstance().buildGamePadData(device, 1048577, y);
                if (data != null) {
                    InputV2(data, data.length);
                }
            }
        } else if (keyCode == 8209) {
            //方向键
            if (x > 0.9f) {
                // x and y are ints, so the 0.9 and 0.1 limits reduce to positive, zero and
                // negative. x = 1 sets bit 8, x = -1 sets bit 4, x = 0 clears both; y does the
                // same with bits 2 and 1. The full mask is then sent with code 2.
                padInfo.wButtons |= 8;
            } else if (Math.abs(x) < 0.1f) {
                padInfo.wButtons &= ~8;
                padInfo.wButtons &= ~4;
            } else if (x < -0.9f) {
                padInfo.wButtons |= 4;
            }
            if (y > 0.9f) {
                padInfo.wButtons |= 2;
            } else if (Math.abs(y) < 0.1f) {
                padInfo.wButtons &= ~2;
                padInfo.wButtons &= ~1;
            } else if (y < -0.9f) {
                padInfo.wButtons |= 1;
            }

            if (!isNewInputMehtod) {
                byte[] data = ProtoBufUtils.getInstance().buildXinputKeyData(device, 2, padInfo.wButtons);
                if (data != null) {
                    Input(data, data.length);
                }
            } else {
                byte[] data = InputProtoSerializer.getInstance().buildGamePadData(device, 2, padInfo.wButtons);
                if (data != null) {
                    InputV2(data, data.length);
                }
            }
        }

        m_lastInputTime = (int) (System.currentTimeMillis() / 1000);
    }

    public void onKeyBoardEvent(final int device, final int keyCode, final int event) {
        // Release events (8211 or 1) are sent 40 ms later through mHandler; press events are sent
        // at once.
        if (!isRunning) return;
        //抬起事件延迟40ms发送
        if (event == 8211 || event == 1) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SendKeyBoardEvent(device, keyCode, event);
                }
            }, 40);
        } else {
            SendKeyBoardEvent(device, keyCode, event);
        }
    }

    private void SendKeyBoardEvent(int device, int keyCode, int event) {
        // The old encoder includes the device; the new one does not.
        if (!isNewInputMehtod) {
            byte[] data = ProtoBufUtils.getInstance().buildKeyboardData(device, keyCode, event);
            if (data != null) {
                Input(data, data.length);
            }
        } else {
            byte[] data = InputProtoSerializer.getInstance().buildKeyboardData(keyCode, event);
            if (data != null) {
                InputV2(data, data.length);
            }
        }

        m_lastInputTime = (int) (System.currentTimeMillis() / 1000);
    }

    public void onCustomMouseEvent(final int keycode, final int event, int x, int y) {
        if (!isRunning) return;
        if (m_surfaceView == null) {
            return;
        }

        // Coordinates that fall outside the view come back as -1 and produce a release at (-1, -1)
        // instead of the event.
        int[] position = getTouchLoaction(x, y);
        final float x1 = (float) position[0];
        final float y1 = (float) position[1];
        if (x1 == -1 || y1 == -1) {
            //坐标无效时发送抬起事件
            if (!isNewInputMehtod) {
                byte[] data = ProtoBufUtils.getInstance().buildMouseKeyData(0, keycode, 8211, -1, -1);
                if (data != null) {
                    Input(data, data.length);
                }
            } else {
                byte[] data = InputProtoSerializer.getInstance().buildMouseData(keycode, 8211, -1, -1);
                if (data != null) {
                    InputV2(data, data.length);
                }
            }
            return;
        }

        //按下与移动时先发送鼠标位置
        if (event == 8210 || event == 8213 || event == 0 || event == 2) {
            // The old protocol sends a move before a press or a move; the new one sends a move
            // only for move events (8213 or 2).
            if (!isNewInputMehtod) {
                byte[] data = ProtoBufUtils.getInstance().buildMouseMoveData(x1, y1);
                if (data != null) {
                    Input(data, data.length);
                }
            } else if (event == 8213 || event == 2) {
                byte[] data = InputProtoSerializer.getInstance().buildMouseMoveData(x1, y1);
                if (data != null) {
                    InputV2(data, data.length);
                }
            }
        }
        // Button presses are sent at once and releases 40 ms later; moves send no button message.
        if (event == 8210 || event == 8211 || event == 0 || event == 1) {
            if (event == 8211 || event == 1) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SendMouseEvent(keycode, event, x1, y1);
                    }
                }, 40);
            } else {
                SendMouseEvent(keycode, event, x1, y1);
            }
        }

        m_lastInputTime = (int) (System.currentTimeMillis() / 1000);
    }


    private void SendMouseEvent(int keycode, int event, float x1, float y1) {
        if (!isNewInputMehtod) {
            byte[] data = ProtoBufUtils.getInstance().buildMouseKeyData(0, keycode, event, (int) x1, (int) y1);
            if (data != null) {
                Input(data, data.length);
            }
        } else {
            byte[] data = InputProtoSerializer.getInstance().buildMouseData(keycode, event, (int) x1, (int) y1);
            if (data != null) {
                InputV2(data, data.length);
            }
        }
    }

    public void onCustomTouchEvent(MotionEvent ev) {
        if (!isRunning) return;
        if (m_surfaceView == null) {
            return;
        }
        if (mActivity == null) {
            return;
        }
        // Every pointer is mapped to stream coordinates, with the multi-window mapping used when
        // that mode is active.
        int count = ev.getPointerCount();
        int[] index = new int[count];
        float[] x = new float[count];
        float[] y = new float[count];
        for (int i = 0; i < count; i++) {
            index[i] = ev.getPointerId(i);
            int[] pt = null;
            if (mInMultiWindowMode) {
                //分屏模式下的坐标转换
                pt = getTouchLoactionWhenInMultiWindowMod(ev.getX(i), ev.getY(i));
            } else {
                pt = getTouchLoaction(ev.getX(i), ev.getY(i));
            }
            x[i] = pt[0];
            y[i] = pt[1];
        }
        // The pointer that caused this event is sent first with the flag set to true.
        int pointIndex = ev.getActionIndex();
        int eventtype = ev.getActionMasked();

        //重连后从按下事件开始发送
        if (reConnect && !isSendTouchDown) {
            // After a reconnect, events are dropped until an ACTION_DOWN starts a fresh gesture.
            if (eventtype == MotionEvent.ACTION_DOWN) {
                isSendTouchDown = true;
            } else {
                return;
            }
        }
        List<Inputv2.OneInputOPData.TouchPoint> points = null;
        // The old protocol sends one message per pointer; the new protocol gathers all points into
        // one message.
        if (!isNewInputMehtod) {
            byte[] data = ProtoBufUtils.getInstance().buildTouchData(eventtype, count, index[pointIndex], x[pointIndex], y[pointIndex], true);
            if (data != null) {
                Input(data, data.length);
            }
        } else {
            points = new ArrayList<>();
            InputProtoSerializer.getInstance();
            points.add(InputProtoSerializer.buildTouchPoint(eventtype, index[pointIndex], x[pointIndex], y[pointIndex], true));
        }

        // The remaining pointers follow with the flag set to false.
        for (int i = 0; i < count; i++) {
            if (i == ev.getActionIndex()) continue;
            if (!isNewInputMehtod) {
                byte[] data = ProtoBufUtils.getInstance().buildTouchData(eventtype, count, index[i], x[i], y[i], false);
                if (data != null) {
                    Input(data, data.length);
                }
            } else {
                if (points != null) {
                    InputProtoSerializer.getInstance();
                    points.add(InputProtoSerializer.buildTouchPoint(eventtype, index[i], x[i], y[i], false));
                }
            }
        }

        if (isNewInputMehtod) {
            byte[] data = InputProtoSerializer.getInstance().buildTouchData(points);
            if (data != null) {
                InputV2(data, data.length);
            }
        }

        m_lastInputTime = (int) (System.currentTimeMillis() / 1000);
    }

    public int[] getTouchLoaction(float x, float y) {
        // -1 marks a coordinate outside the view.
        float x_touch = -1;
        float y_touch = -1;
        int[] position = new int[2];
        position[0] = -1;
        position[1] = -1;

        int play_w = m_surfaceView.getWidth();
        int play_h = m_surfaceView.getHeight();

        // A view without a size gives (-1, -1).
        if (play_h <= 0 || play_w <= 0) return position;
        // The scale is recomputed on every call, so size changes are picked up.
        initTouchScale(play_w, play_h);

        // The visible rect gives the lower limits; the on-screen location is not used in the
        // mapping.
        Rect rect = new Rect();
        m_surfaceView.getLocalVisibleRect(rect);

        int x_off = rect.left;
        int y_off = rect.top;
        int r_bottom = rect.right;
        int y_bottom = rect.bottom;
        int[] location = new int[2];
        m_surfaceView.getLocationOnScreen(location);
        int m_x = location[0];
        int m_y = location[1];

        //超出画布范围的坐标视为无效
        if (x < x_off) return position;
        // x and y are view-relative: the left and top limits are the visible-rect offset, while
        // the right and bottom limits use the full view size.
        if (y < y_off) return position;
        if (x > play_w) return position;
        if (y > play_h) return position;
        // Example: a 2400x1080 view with a scale of 1.25 maps a touch at (1200, 540) to (960,
        // 432).
        x_touch = (x / m_TouchScaleX);
        y_touch = (y / m_TouchScaleY);
        position[0] = (int) x_touch;
        position[1] = (int) y_touch;

        return position;
    }

    public int[] getTouchLoactionWhenInMultiWindowMod(float x, float y) {
        int[] position = {-1, -1};

        int widthPixels = m_surfaceView.getWidth();
        int heightPixels = m_surfaceView.getHeight();

        // Only a zero size is rejected; points outside the view map beyond the stream edges.
        if (heightPixels <= 0 || widthPixels <= 0) return position;

        initTouchScale(widthPixels, heightPixels);

        // The same scaling as getTouchLoaction.
        position[0] = (int) (x / m_TouchScaleX);
        position[1] = (int) (y / m_TouchScaleY);
        return position;
    }

    private Runnable releaseRunable = new Runnable() {
        @Override
        public void run() {
            // Cancels the connect timeout first so it does not report after the release.
            removeConnectRunnable();
            //退出游戏
            AndroidCmd("release", "", "", "");
        }
    };

    private Runnable msgRunable = new Runnable() {
        @Override
        public void run() {
            // Runs runOnce every 1 ms on the main thread until the activity is gone or finishing.
            if (mActivity == null || mActivity.isFinishing()) return;
            runOnce();
            mHandler.postDelayed(msgRunable, 1);
        }
    };

    /**
     * 得到分屏/画中画状态
     */
    private Runnable getAppExtraDataRunnable = new Runnable() {
        @Override
        public void run() {
            // 游戏需要退出
            if (ExitGame) return;

            // Multi-window state is polled only on API 24 and above.
            if (Build.VERSION.SDK_INT >= 24 && mActivity != null) {
                mInMultiWindowMode = mActivity.isInMultiWindowMode();
                new StringBuilder("isInMultiWindowMode=").append(mInMultiWindowMode);
                GameLog.trace();
            }
            // 延时重复执行
            mHandler.postDelayed(this, getAppExtraDataPeriodTime);
        }
    };

    private Runnable authRunable = new Runnable() {
        @Override
        public void run() {
            // Reports a timeout only if no auth result arrived, the session is still started, and
            // STARTGAMEERROR_PAUSE is false.
            if (!AUTHFLAG && mIsStarted && !STARTGAMEERROR_PAUSE) {
                Log.e(TAG, "token--\u6821\u9a8c\u8d85\u65f6-------");
                handleUIRequest(1113, "用户端有效性校验超时.....", 8);
                showGameDisconnect();
            }
        }
    };

    //切换音频播放方式
    public void switchAVC_new(boolean enable) {
        // Does nothing until a session is running.
        if (isRunning) {
            switchAVC(enable, true, false);
        }
    }

    //切换音频播放方式
    private void switchAVC(boolean avc) {
        // Passes the same value for all three flags. first_video sets isRunning just before
        // calling this.
        if (isRunning) {
            Log.e(TAG, "switch ------>> " + avc);
            switchAVC(avc, avc, avc);
        }
    }

    /**
     * 添加 SurfaceTexture
     *
     * @param texture 渲染的 SurfaceTexture
     */
    public void addSurfaceTexture(SurfaceTexture texture) {
        // The new Surface is used the next time the decoder is configured, and onDestroy releases
        // it.
        this.surface = new Surface(texture);
    }

    /**
     * 添加 Surface
     *
     * @param surface 渲染的 Surface
     */
    public void addSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * 设置A/V 延迟阈值
     *
     * @param preVideo
     * @param postVideo
     */
    public void setAVLagThreshold(int preVideo, int postVideo) {
        // Ignored until a session is running.
        if (isRunning) {
            AndroidCmd("av_threshold", String.valueOf(preVideo), String.valueOf(postVideo), "");
        }
    }


    public void startGame(String cmdLine) {
        // The command line is sent as bytes in the platform default charset; an empty string sends
        // nothing.
        if (StringUtils.isNotEmpty(cmdLine))
            SendStartGameKey(cmdLine.getBytes(), cmdLine.getBytes().length);
    }

    public void sendDataToGame(byte[] b, int len) {
        // Data is stored for resending even when not connected, and dataRunable sends it once
        // connected.
        int index = addGameData(b, len);
        if (isConnect) {
            SendDataToGame(b, len, index);
        }
    }

    /**
     * 开启低延时音频播放方式
     *
     * @param simplebate = true 开启低延时模式
     */
    public void enableLowDelayAudio(boolean simplebate) {
        // Takes effect only if called before initSurfaceView.
        audioSimpleBate = simplebate;
    }

    /**
     * @param bitrate
     */
    public void autoBitrateAdjust(int bitrate) {
        if (isRunning) {
            Log.e(TAG, "autoBitrateAdjust -> " + bitrate);
            AndroidCmd("autoBitrateAdjust", String.valueOf(bitrate), "", "");
        }
    }

    public void switchDataRetransmission(boolean mode) {
        if (isRunning) {
            Log.e(TAG, "switchDataRetransmission -> " + (mode ? "1" : "0"));
            AndroidCmd("switchDataRetransmission", (mode ? "1" : "0"), "", "");
        }
    }

    public void switchForwardErrorCorrection(boolean mode) {
        if (isRunning) {
            Log.e(TAG, "switchForwardErrorCorrection -> " + (mode ? "1" : "0"));
            AndroidCmd("switchForwardErrorCorrection", (mode ? "1" : "0"), "", "");
        }
    }

    public void setFps(int fps) {
        if (isRunning) {
            Log.e(TAG, "setFps -> " + fps);
            AndroidCmd("SetFps", String.valueOf(fps), "", "");
        }
    }

    public void setCursorMode(int mode) {
        if (isRunning) {
            Log.e(TAG, "SetCursorMode -> " + mode);
            AndroidCmd("SetCursorMode", String.valueOf(mode), "", "");
        }
    }

    /**
     * 向Native层发送自定义粘贴板信息
     *
     * @param content 内容
     */
    public void sendStrToClipboard(String content) {
        if (isRunning) {
            Log.d(TAG, "sendStrToClipboard:" + content);
            AndroidCmd("ClipBoard", content, "", "");
        }
    }

    /**
     * 客户端设置游戏分辨率
     *
     * @param width
     * @param height
     */
    public void setGameResolution(int width, int height) {
        if (isRunning) {
            AndroidCmd(CMDEnum.SetGameResolution.callCmd, String.valueOf(width), String.valueOf(height), "");
        }
    }


    private int addGameData(byte[] b, int len) {
        // The list is created on first use.
        if (gameDataList == null) {
            gameDataList = new ArrayList<>();
        }
        try {
            // The index wraps to 0 close to the int maximum.
            if (gameDataIndex >= Integer.MAX_VALUE - 100) { // 接近最大int值时归零
                gameDataIndex = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            gameDataIndex = 0;
        }
        GameData d = new GameData();
        d.setData(b);
        d.setLenght(len);
        d.setAddTime(System.currentTimeMillis());
        // Indexes increase by one per call and go back to the caller for matching confirmations.
        d.setIndex(gameDataIndex++);
        gameDataList.add(d);
        return d.getIndex();
    }

    private void removeGameData(int index) {
        try {
            if (gameDataList != null && gameDataList.size() > 0) {
                // Every entry with the confirmed index is removed.
                for (int i = 0; i < gameDataList.size(); i++) {
                    GameData gd = gameDataList.get(i);
                    if (gd != null && gd.getIndex() == index) {
                        gameDataList.remove(gd);
                        Log.e(TAG, "---- 删除缓存游戏数据 ---  gameDataList.Size--->" + gameDataList.size() + "  确认index = " + index + "  当前确认队列位置 = " + i);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //重发未确认的游戏数据
    private void reSendGameDataToGame() {
        try {
            if (gameDataList != null && gameDataList.size() > 0) {
                for (int i = 0; i < gameDataList.size(); i++) {
                    GameData gd = gameDataList.get(i);
                    if (gd != null) {
                        long addTime = gd.getAddTime();
                        // Entries older than 800 ms are resent on each dataRunable tick until they
                        // are confirmed. Example: data added at t = 1000 ms and not confirmed is
                        // resent at every tick after 1800 ms.
                        int gameDataSendTime = 800; //默认重发时间
                        if (System.currentTimeMillis() - addTime > gameDataSendTime) {
                            Log.e(TAG, "---- 重新发送游戏数据给服务端 ---  gameDataList.Size--->" + gameDataList.size() + " index = " + gd.getIndex());
                            SendDataToGame(gd.getData(), gd.getLenght(), gd.getIndex());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendSensorData(int type, int angle, int speedX, int speedY) {
        if (isRunning) {
            try {
                if (!isNewInputMehtod) {
                    // Type 12288 goes through the main input channel, other types through the
                    // sensor channel. The current screen rotation is included in both.
                    byte[] data = ProtoBufUtils.getInstance().buildGyroscopeData(getWindowRotation(), type, angle, speedX, speedY);
                    if (data != null) {
                        if (type == 12288) {
                            Input(data, data.length);
                        } else {
                            InputSensor(data, data.length);
                        }
                    } else {
                        Log.e(TAG, "old sendSensorData: byte[] is null");
                    }
                } else {
                    byte[] data = InputProtoSerializer.getInstance().buildSensorData(getWindowRotation(), type, angle, speedX, speedY);
                    if (data != null) {
                        if (type == 12288) {
                            InputV2(data, data.length);
                        } else {
                            InputSensorV2(data, data.length);
                        }
                    } else {
                        Log.e(TAG, "new sendSensorData: byte[] is null");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private int getWindowRotation() {
        return mWindowRotationUtils.getScreenRotation();
    }

    public void openNewInputMethod(boolean newInput) {
        isNewInputMehtod = newInput;
        Log.e("cu_android", "openNewInputMethod -->> " + isNewInputMehtod);
    }


    /**
     * 报告input buffer error
     *
     * @param e
     * @param where 出错位置
     */
    private void reportInputBufferError(Exception e, String where) {
        if (e == null) {
            Log.e(TAG, "reportInputBufferError e is null");
            return;
        }
        parseCodecException(e, where, false);
    }


    /**
     * 报告output buffer error
     *
     * @param e
     * @param where 出错位置
     */
    private void reportOutputBufferError(Exception e, String where) {
        if (e == null) {
            Log.e(TAG, "reportOutputBufferError e is null");
            return;
        }
        parseCodecException(e, where, true);
    }

    private void parseCodecException(Exception e, String where, boolean isOutput) {
        // The exception is classified and a recovery is chosen. Transient errors are only
        // reported, recoverable ones reset the decoder, and fatal ones rebuild it.
        CodecExceptionEnum cee = CodecExceptionEnum.create(e);
        Log.d(TAG_CODEC, (isOutput ? "reportOutputBufferError:" : "reportInputBufferError:") + cee.toString()
                + "\ne:" + e.toString()
                + "\nisPlaying:" + isPlaying
                + "\nonPause:" + ONPAUSE_SEND
                + "\nextraInfo:" + where);
        StringBuffer sb = new StringBuffer();
        // The diagnostic text is available only on API 21 and above.
        switch (cee) {
            case Transient:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    sb.append("MediaCodec isTransient");
                    sb.append("\ndiagnosticInfo" + ((MediaCodec.CodecException) e).getDiagnosticInfo());
                }
                break;
            case Recoverable:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    sb.append("MediaCodec isRecoverable");
                    sb.append("\ndiagnosticInfo" + ((MediaCodec.CodecException) e).getDiagnosticInfo());
                }
                postResetCodec();
                break;
            // IllegalState errors caused by pausing or stopping are ignored; during playback they
            // lead to a reset.
            case Error_IllegalState:
                if (ONPAUSE_SEND) {//后台原因
                    Log.e(TAG_CODEC, "前后台切换导致的codec异常，不做处理");
                    return;
                }
                if (!isPlaying) {
                    Log.e(TAG_CODEC, "停止解码器导致的可能还有在运行的解码器异常，不做处理");
                    return;
                }
                postResetCodec();
                break;
            // Fatal errors lead to a rebuild, or a downgrade after repeated HEVC failures.
            case Error_Fatal:
                postReCreateCodec();
                break;
            default:
                break;
        }
        sb.append("\n" + cee.explain);
        sb.append("\n" + StorageUtils.getStackFromException(e));
        // At most one report per direction goes out until 3000 ms pass without an error.
        if (m_GameHandler != null) {
            if (isOutput) {
                if (canReportCodecOutputError) {
                    canReportCodecOutputError = false;
                    Message message = m_GameHandler.obtainMessage(61);
                    message.obj = sb.toString();
                    message.sendToTarget();
                }
            } else {
                if (canReportCodecInputError) {
                    canReportCodecInputError = false;
                    Message message = m_GameHandler.obtainMessage(60);
                    message.obj = sb.toString();
                    message.sendToTarget();
                }
            }
            postResetReportCodecError();
        }
    }


    public void resize(String json) {
        Log.d(TAG, "resize: " + json + "--video_width" + m_GameInfo.video_width + "--video_height" + m_GameInfo.video_height);
        // Sent once, then retried every 1000 ms until the ReSize result arrives.
        AndroidCmd(CMDEnum.ReSize.callCmd, json, "", "");
        if (mHandler != null) {
            removeResizeRetryRunnable();
            mResizeRetryRunnable = new ResizeRetryRunnable(json);
            mHandler.postDelayed(mResizeRetryRunnable, 1000);
        }
    }


    /**
     * Static, so a retry loop from an earlier instance can still be cancelled through
     * removeResizeRetryRunnable.
     */
    private static ResizeRetryRunnable mResizeRetryRunnable;

    class ResizeRetryRunnable implements Runnable {

        private int currResizeCount = 0;
        private String resizeJson;

        public ResizeRetryRunnable(String resizeJson) {
            this.resizeJson = resizeJson;
            currResizeCount = 0;
        }

        @Override
        public void run() {
            Log.d(TAG, "resize ResizeRetryRunnable -----run: ");
            // Runs at 1, 2 and 3 s resend the request while running. The fourth run exceeds 3,
            // reports 30011 and stops, so at most four requests are sent.
            currResizeCount++;
            if (currResizeCount > 3) {
                if (m_GameHandler != null) {
                    Message message = m_GameHandler.obtainMessage(30011);
                    message.obj = "resize失败，重试3次还是失败";
                    message.sendToTarget();
                }
            } else {
                if (isRunning) {
                    AndroidCmd(CMDEnum.ReSize.callCmd, resizeJson, "", "");
                } else {
                    Log.w(TAG, "resize must be after connect!!! ");
                }
                mHandler.postDelayed(this, 1000);
            }
        }
    }


    public void removeResizeRetryRunnable() {
        if (mHandler != null && mResizeRetryRunnable != null) {
            Log.d(TAG, "removeResizeRetryRunnable-----------");
            mHandler.removeCallbacks(mResizeRetryRunnable);
        }
    }

    public void setIndexQueueMaxCache(int indexQueueCount) {
        // Applies to CodecThread's index queue in doFrame mode.
        this.indexQueueMaxCache = indexQueueCount;
        Log.e(TAG, " setIndexQueueCount：" + indexQueueCount);
    }


    public void setForceUseGetRotation(boolean use) {
        if (mWindowRotationUtils != null) {
            mWindowRotationUtils.setForceUseGetRotation(use);
        }
    }

    public void testDecodeError() {
        Log.e(TAG, "测试解码失败" + vmime);
        //测试降级断网
        if (m_GameInfo.video_codec == 21) {
            Log.e(TAG_CODEC, "testDecodeError: 当前是265解码！！！");
            handleUIRequest(6095, "测试解码失败", 8);
            showGameDisconnect();
        } else {
            Log.e(TAG_CODEC, "testDecodeError: 当前是264解码 不做处理！！！");
        }
    }

    /**
     * Holds a downgrade waiting for first_video when the session was not yet running. resetData
     * drops it.
     */
    private static Runnable decoderDowngradeRunnable = null;

    public void decoderDowngrade(final DecoderDowngradeEnum dde, final String mime, final String msg) {
        // Only the first request counts until resetData or connectServer clears the guard.
        if (isDecoderDowngrading) return;
        isDecoderDowngrading = true;
        recordNum = 0;//恢复
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", dde);
            jsonObject.put("value", dde.value);
            jsonObject.put("mime", mime);
            jsonObject.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON carries the enum, its value, the mime type and the message.
        decoderDowngradeRunnable = new Runnable() {
            @Override
            public void run() {
                // For HEVC the session also stops, with no disconnect message.
                if (m_GameInfo.video_codec == 21) {
                    showGameDisconnectImpl(false);
                }
                String str = jsonObject.toString();
                GameLog.d(TAG, "decoderDowngrade:" + str);
                if (m_GameHandler != null) {
                    Message message = m_GameHandler.obtainMessage(0);
                    message.arg1 = 6176;
                    message.obj = str;
                    m_GameHandler.sendMessageDelayed(message, 500);
                }
                decoderDowngradeRunnable = null;
            }
        };
        // Runs now if the session is running; otherwise first_video runs it 300 ms after the first
        // frame.
        if (isRunning) {
            decoderDowngradeRunnable.run();
        }
    }

    /**
     * 解码输出线程
     */
    class CodecThread extends Thread {
        public CodecThread() {
            super("CodecThread");
        }

        @Override
        @SuppressLint("NewApi")
        public void run() {
            decode();
        }

        @SuppressLint("NewApi")
        private void decode() {
            Log.d(TAG_CODEC, "start output decode");
            // Loops until mIsStarted or isPlaying is cleared; errors are reported and the loop
            // continues.
            while (mIsStarted && isPlaying) {
                try {
                    if (m_VDecoder != null) {
                        // Waits 60 µs for output on each dequeue.
                        int outputIndex = m_VDecoder.dequeueOutputBuffer(info, 60);
                        // Closes the decode-time measurement opened by bufferQueueToQueueInput.
                        if (outputIndex >= 0 && decodeStartTime > 0) {
                            decodeTimeTotal += System.currentTimeMillis() - decodeStartTime;
                            decodeStartTime = 0;
                        }
                        while (outputIndex >= 0) {
                            decodecNum++;
                            // While the input backlog exceeds the limit, decoded frames are
                            // released unrendered.
                            if (bufferQueue.size() > maxCacheNum + extra_cache_num) {
                                //缓存过多时丢帧
                                Log.e(TAG, "丢帧 ------>>> 当前缓存队列长度 -----》》" + bufferQueue.size());
                                m_VDecoder.releaseOutputBuffer(outputIndex, false);
                            } else if (isUseDoframe) {
                                // In doFrame mode the oldest index is dropped when the queue is
                                // full, then the new index is queued.
                                if (indexQueue.size() >= indexQueueMaxCache) {
                                    Integer dropIndex = indexQueue.poll();
                                    if (dropIndex != null) {
                                        MyLog.e(TAG, "doFrame 丢帧 ------>>> bufferSize：" + bufferQueue.size()
                                                + " indexSize：" + indexQueue.size()
                                                + " indexQueueCount：" + indexQueueMaxCache);
                                        m_VDecoder.releaseOutputBuffer(dropIndex.intValue(), false);
                                    }
                                }
                                indexQueue.offer(outputIndex);
                            } else {
                                // Without doFrame the frame is rendered at once.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    m_VDecoder.releaseOutputBuffer(outputIndex, 0L);
                                } else {
                                    m_VDecoder.releaseOutputBuffer(outputIndex, true);
                                }
                                renderFps++;
                            }
                            outputIndex = m_VDecoder.dequeueOutputBuffer(info, 60);
                            if (outputIndex >= 0 && decodeStartTime > 0) {
                                decodeTimeTotal += System.currentTimeMillis() - decodeStartTime;
                                decodeStartTime = 0;
                            }
                        }
                        // The first format change reports the first-frame delay as 6090.
                        if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            if (!isOneCodecFps) {
                                isOneCodecFps = true;
                                long currentTimeMillis = System.currentTimeMillis();
                                handleUIRequest(6090, "" + (currentTimeMillis - oneCodeFpsTime), 0);
                            }
                            MediaFormat outputFormat = m_VDecoder.getOutputFormat();
                            int outputWidth = outputFormat.getInteger("width");
                            // The crop keys give the visible size. Example: crop-left 0 and
                            // crop-right 1919 give 1920, and crop-top 0 and crop-bottom 1079 give
                            // 1080, even when the coded height is 1088.
                            if (outputFormat.containsKey("crop-left") && outputFormat.containsKey("crop-right")) {
                                outputWidth = outputFormat.getInteger("crop-right") + 1 - outputFormat.getInteger("crop-left");
                            }
                            int outputHeight = outputFormat.getInteger("height");
                            if (outputFormat.containsKey("crop-top") && outputFormat.containsKey("crop-bottom")) {
                                outputHeight = outputFormat.getInteger("crop-bottom") + 1 - outputFormat.getInteger("crop-top");
                            }
                            // Invalid crops fall back to the raw width and height.
                            if (outputWidth > 0 && outputHeight > 0) {
                                m_GameInfo.video_width = outputWidth;
                                m_GameInfo.video_height = outputHeight;
                            } else {
                                m_GameInfo.video_width = m_VDecoder.getOutputFormat().getInteger("width");
                                m_GameInfo.video_height = m_VDecoder.getOutputFormat().getInteger("height");
                            }
                            String resolution = m_GameInfo.video_width + "x" + m_GameInfo.video_height;
                            // 6117 is sent only when the size changes.
                            if (!TextUtils.equals(lastDecodeFrameWidthHeight, resolution)) {
                                handleUIRequest(6117, resolution, 0);
                            }
                            lastDecodeFrameWidthHeight = resolution;
                        }
                    }
                } catch (Exception e) {
                    reportOutputBufferError(e, "from CodecThread");
                }
            }
            Log.d(TAG_CODEC, "end output decode");
        }
    }

    /**
     * 解码输入线程
     */
    class DecodeThread extends Thread {
        public DecodeThread() {
            super("DecodeThread");
        }

        @Override
        public void run() {
            Log.d(TAG_CODEC, "start input codec");
            // Loops without sleeping while packets are waiting; the 3 ms sleep runs only when the
            // queue is empty or null.
            while (mIsStarted && isPlaying) {
                if (m_VDecoder != null) {
                    if (bufferQueue != null && bufferQueue.size() > 0) {
                        // A backlog above 20 packets starts dropping non-key frames.
                        if (bufferQueue.size() > 20) {
                            isDelete = true;
                        } else {
                            isDelete = false;
                        }
                        byte[] frame = bufferQueue.peek();
                        if (frame != null) {
                            // On key frames the codec parameters are copied into videoFormat.
                            if (isFrame(frame)) {
                                //关键帧时更新csd参数
                                try {
                                    if (m_GameInfo.video_codec != 18) {
                                        // For HEVC only the first 200 bytes are searched.
                                        int searchLength = Math.min(frame.length, 200);
                                        byte[] csd = null;
                                        //查找VPS起始位置
                                        int vpsStart = -1;
                                        // Looks for a 00 00 01 start code whose NAL type, (byte >>
                                        // 1) & 0x3f, is 32.
                                        for (int pos = 0; pos < searchLength - 4; pos++) {
                                            if (frame[pos] == 0 && frame[pos + 1] == 0 && 1 == frame[pos + 2]
                                                    && (frame[pos + 3] >> 1 & 0x3f) == 32) {
                                                // One byte earlier is taken when it is 0, so a
                                                // 4-byte start code is included.
                                                vpsStart = pos - 1;
                                                if (frame[vpsStart] != 0) {
                                                    vpsStart = pos;
                                                }
                                                break;
                                            }
                                        }
                                        if (vpsStart != -1) {
                                            //查找SPS起始位置
                                            int spsStart = -1;
                                            // Searches for NAL types 33 and then 34, each starting
                                            // from the previous find.
                                            for (int pos = vpsStart; pos < searchLength - 4; pos++) {
                                                if (frame[pos] == 0 && frame[pos + 1] == 0 && 1 == frame[pos + 2]
                                                        && (frame[pos + 3] >> 1 & 0x3f) == 33) {
                                                    spsStart = pos - 1;
                                                    if (frame[spsStart] != 0) {
                                                        spsStart = pos;
                                                    }
                                                    break;
                                                }
                                            }
                                            //查找PPS起始位置
                                            int ppsStart = -1;
                                            for (int pos = spsStart; pos < searchLength - 4; pos++) {
                                                if (frame[pos] == 0 && frame[pos + 1] == 0 && 1 == frame[pos + 2]
                                                        && (frame[pos + 3] >> 1 & 0x3f) == 34) {
                                                    ppsStart = pos - 1;
                                                    if (frame[ppsStart] != 0) {
                                                        ppsStart = pos;
                                                    }
                                                    break;
                                                }
                                            }
                                            if (spsStart != -1 && ppsStart != -1) {
                                                int end = -1;
                                                // The end is the next start code at least 3 bytes
                                                // after the PPS start.
                                                for (int pos = ppsStart + 3; pos < searchLength - 4; pos++) {
                                                    if (frame[pos] == 0 && frame[pos + 1] == 0 && 1 == frame[pos + 2]) {
                                                        end = pos - 1;
                                                        if (frame[end] != 0) {
                                                            end = pos;
                                                        }
                                                        break;
                                                    }
                                                }
                                                // csd-0 gets the bytes from the VPS start up to that
                                                // next start code.
                                                if (end != -1 && end >= vpsStart) {
                                                    csd = new byte[end - vpsStart];
                                                    System.arraycopy(frame, vpsStart, csd, 0, csd.length);
                                                }
                                            }
                                        }
                                        if (csd != null && csd.length > 0) {
                                            videoFormat.setByteBuffer("csd-0", ByteBuffer.wrap(csd));
                                        }
                                    } else {
                                        // H.264 needs both NAL 7 and NAL 8 before csd-0 and csd-1
                                        // are set.
                                        byte[] sps = NalUnitUtils.NalUnitFinder.findNalUnit(frame, 7);
                                        byte[] pps = NalUnitUtils.NalUnitFinder.findNalUnit(frame, 8);
                                        if (pps != null && sps != null) {
                                            videoFormat.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
                                            videoFormat.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            //缓存过多时丢弃到下一个关键帧
                            if (isDelete) {
                                // While the backlog is large, non-key frames are dropped and
                                // deleting is set.
                                if (!isFrame(frame)) {
                                    deleting = true;
                                    bufferQueue.poll();
                                    continue;
                                }
                            } else if (deleting) {
                                // Once the backlog is back to 20 or fewer, dropping continues
                                // until the next key frame, which clears deleting.
                                if (!isFrame(frame)) {
                                    bufferQueue.poll();
                                    continue;
                                }
                                deleting = false;
                            }
                            // Surviving packets are queued into the decoder, and the loop returns
                            // at once for the next packet.
                            bufferQueueToQueueInput();
                            continue;
                        }
                        if (bufferQueue.size() > 0 && bufferQueue.peek() == null) {
                            bufferQueue.poll();
                        }
                        continue;
                    }
                    // Sleeps 3 ms only when no packet is waiting.
                    try {
                        Thread.sleep(3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d(TAG_CODEC, "end input codec");
        }
    }
}
