/*
 * Runs one cloud-game streaming session on top of WLinkConfig. startGame parses the launch JSON,
 * adds a SurfaceView to the given layout and applies stored settings. requestConnect then asks
 * GameSdkManager for operator data, connectWithLines picks a server address, and connectServer
 * opens the link. WLinkConfig reports back through the GameListener callbacks startGameInfo,
 * startGameError and startGameScreen, which drive reconnection, codec fallback, operator switching
 * and forwarding to the WLCGListener passed at start. These paths share the session flags, the
 * line-selection counters and GameSdkManager.ispEntity, which remembers the selected line type.
 * startGame must run first, because it creates the Handler, lists and listener that the other
 * methods use.
 */
package com.obrevo.playgame.wl;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obrevo.WLCGReportFactory;
import com.obrevo.entities.GameData;
import com.obrevo.entities.ISPEntity;
import com.obrevo.entities.LineEntity;
import com.obrevo.entities.SdkExtraSetEnum;
import com.obrevo.entities.ServerLineEntity;
import com.obrevo.entities.SuperReslutionDownInfo;
import com.obrevo.entities.SuperResolutionInfo;
import com.obrevo.game.callback.ResutCallBackListener;
import com.obrevo.game.control.GameSdk;
import com.obrevo.game.wlcg.WLCGListener;
import com.obrevo.gamepad.GamePadInputHandler;
import com.obrevo.gamepad.GamePadRegistry;
import com.obrevo.mobile.GameActivity;
import com.obrevo.mobile.WLinkConfig;
import com.obrevo.mobile.entity.GameMsg;
import com.obrevo.mobile.entity.MyUser;
import com.obrevo.mobile.game.GameListener;
import com.obrevo.mobile.render.WLGameSurfaceView;
import com.obrevo.mobile.utils.StringUtils;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.mobile.view.MyLog;
import com.obrevo.playgame.GamePlugin;
import com.obrevo.protocol.GameInterceptor;
import com.obrevo.protocol.GameReporter;
import com.obrevo.protocol.GameSessionResettable;
import com.obrevo.protocol.GameStartListener;
import com.obrevo.protocol.SuperResolutionHandler;
import com.obrevo.protocol.SuperResolutionManager;
import com.obrevo.protocol.TouchReportFilter;
import com.obrevo.service.GameSdkManager;
import com.obrevo.service.ServiceManager;
import com.obrevo.service.WorkScheduler;
import com.obrevo.utils.SensorUtils;
import com.obrevo.utils.WLCGConfigUtils;
import com.obrevo.utils.WLCGNetWorkUtils;
import com.obrevo.utils.WLTaskRunnable;
import com.eldanex.storage.GsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each startGame resets the per-session fields, and exitGame cancels posted callbacks, releases
 * the sensor and flushes statistics, so the same instance can be started again for a later
 * session.
 */
public class WLCGAdapter implements GameListener, GamePlugin {
   private static final String TAG = TAGUtils.buildLogTAG("WLCGAdapter");

   /**
    * Per-interval audio stall samples added by code 6110 in startGameInfo; every statistics
    * callback writes them into a GameData record as JSON and then empties the list, and exitGame
    * sets it to null.
    */
   private List<Integer> audioCatonList;
   /**
    * Per-interval stall durations added by code 6092, handled the same way as audioCatonList.
    */
   private List<Integer> catonTimeList;
   /**
    * When non-empty, connectServer uses the WLinkConfig overload with the extra false argument.
    * The first 6042 hands it to WLinkConfig.startGame and then nulls it, so it is sent only once
    * per session.
    */
   private String packedData;
   /**
    * Parsed from the tcpPort string at start; startGame and reconnectServer refuse to connect
    * unless it is above zero.
    */
   int gsPort;
   private MyUser mMyUser;
   int codecType;
   /**
    * Running total of the numbers received with code 6091, reset to zero after each statistics
    * record.
    */
   private int audioLost;
   String gsm_token;
   private String node_id;
   /**
    * Raw gsIp value from the launch JSON, which may be a single address or a JSON array of lines;
    * reconnects always start again from this value.
    */
   private String gs_ip;
   /**
    * Address actually passed to the last connectServer call, with spaces removed; a started
    * multi-line game falls back to it when no ISP type matches.
    */
   String gsIp;
   private int dropFrames;
   private int catonCount;
   /**
    * Line entries parsed from gs_ip when it is a JSON array, otherwise empty. Several selection
    * paths call lines.get(0) or Random.nextInt(lines.size()), so multi-line selection needs at
    * least one entry.
    */
   List<LineEntity> lines;
   private int audioCatonTime;
   private int connectType;
   private String game_id;
   private WLCGListener mWLCGListener;
   Handler handler;
   private GamePadInputHandler inputHandler;
   private SensorUtils sensorUtils;
   private List<GameData> gameDataList;
   private SharedPreferences sharedPrefs;

   /**
    * Keyed by task name, so a second request of the same kind replaces the first one.
    * startGameScreen runs the queued tasks and then clears the map, and startGame clears it too.
    */
   private Map<String, WLTaskRunnable> pendingTasks = new HashMap<>();

   /**
    * Counts statistics callbacks since one was last forwarded to the listener; compared with the
    * wlcg_ReceiveDateTime setting.
    */
   private int statsCounter = 0;
   /**
    * Counts statistics callbacks since the last batch report; compared with
    * GameSdkManager.logFrequency.
    */
   private int reportCounter = 0;
   /**
    * Set once in startGame, so the elapsed time reported with 6038 after a reconnect still counts
    * from the first start.
    */
   private long startTime = 0L;

   boolean gameStarted = false;
   private boolean startError = false;
   private boolean reconnecting = false;
   /**
    * Consecutive automatic reconnects. It is capped at 10 and reset when a 6042 arrives during a
    * reconnect.
    */
   private int reconnectCount = 0;
   private boolean autoReconnect = true;
   private boolean lowDelayAudio = true;
   /**
    * True until the first screen appears; while it stays true, a failed first connection is
    * retried through reconnectServer instead of being reported to the listener.
    */
   private boolean firstStart = true;
   private int gamePadUserIndex = -1;
   private int bitrate = 0;
   private boolean sensorEnabled = false;
   private boolean sensorRegistered = false;

   private boolean exiting = false;
   private int autoBitrate = 0;

   /**
    * Posted 5 s after a mid-game disconnect. It skips the reconnect once exitGame has set exiting.
    */
   private Runnable reconnectRunnable = new Runnable() {
      @Override
      public void run() {
         if (!WLCGAdapter.this.exiting) {
            WLCGAdapter.this.reconnectServer();
         }

      }
   };

   private boolean manualDisconnect = false;

   private boolean isReconnect = false;

   private boolean disconnected = false;

   /**
    * Runs 3 s after cusDisconnect. It ends the link only if the request is still pending, the game
    * is running and no reconnect or disconnect happened meanwhile. A 6042 in startGameInfo clears
    * manualDisconnect, so a connection that succeeds within the delay cancels it.
    */
   private Runnable disconnectRunnable = new Runnable() {
      @Override
      public void run() {
         Log.e("cu_android -->>", "执行手动结束操作 mIsReconect = " + WLCGAdapter.this.isReconnect + "  mIsDisconnect = " + WLCGAdapter.this.disconnected + " mIscusDis = " + WLCGAdapter.this.manualDisconnect);
         if (WLCGAdapter.this.manualDisconnect) {
            WLCGAdapter.this.manualDisconnect = false;
            if (WLCGAdapter.this.gameStarted && !WLCGAdapter.this.isReconnect && !WLCGAdapter.this.disconnected) {
               WLinkConfig.customeDisconnect();
            }
         }

      }
   };

   /**
    * Allows one switch from codecType 21 to 18 per session when error 6095 arrives.
    */
   private boolean codecFallback = false;

   /**
    * Set on the first onGameData and not reset anywhere in this class, so the sensor parameters
    * are sent once per adapter.
    */
   private boolean sensorParamSent = false;
   /**
    * Taken from key mr at start; the statistics path substitutes "-" when it is empty.
    */
   private String serverLocation = "-";
   boolean multiLine = false;
   /**
    * Makes connectServer call logSpeedTestDone only on the first connection of a session.
    */
   private boolean statsReported = false;
   private boolean paused = false;
   /**
    * Incremented on every successful operator query and reset to 0 by 6042. Once it exceeds 2,
    * connectWithLines avoids line types already tried; once it reaches 2, a failed first start
    * stops retrying.
    */
   int switchCount = 0;
   /**
    * Failed operator queries in a row during a started multi-line game; compared with
    * GameSdkManager.ispFetchCount.
    */
   int retryCount = 0;
   /**
    * Ping-sorted lines for this node, saved by the last chooseLineIp so that fallback selection
    * can walk them in speed order.
    */
   List<ServerLineEntity> serverLines;
   private int currentSetFps = 0;
   private String gsId = "";
   private int currentSetBitrate = 0;
   /**
    * Records whether the last operator query succeeded; a failed first start with lineOk false
    * does not get another retry.
    */
   boolean lineOk = false;
   private int fps = 0;
   private boolean gameScreenShown = false;
   /**
    * Length of the last background pause in ms; when it exceeds 120000, a later 1110 error is
    * reported as 6064 and the value is consumed.
    */
   private long pauseDuration = 0L;
   private long pauseStartTime = 0L;

   /**
    * Sets the low-delay audio flag before initSurfaceView and passes this adapter, a GameListener,
    * as the last argument.
    */
   private void setupSurface(Activity activity, android.view.SurfaceView view, int codecType) {
      WLinkConfig.enableLowDelayAudio(this.lowDelayAudio);
      WLinkConfig.initSurfaceView(GameSdkManager.application, activity, view, codecType, WLCGAdapter.this);
   }

   @Override
   public final void startGame(final Activity activity, final FrameLayout layout, int connectType, int codecType, String gameData, WLCGListener WLCGListener) {
      this.mWLCGListener = WLCGListener;
      this.connectType = connectType;
      this.codecType = codecType;
      this.gameScreenShown = false;
      this.startError = false;
      this.gameStarted = false;
      this.pendingTasks.clear();
      this.exiting = false;
      this.firstStart = true;
      this.codecFallback = false;
      this.multiLine = false;
      this.handler = new Handler();
      this.audioCatonList = new ArrayList<>();
      this.catonTimeList = new ArrayList<>();
      this.statsReported = false;
      this.switchCount = 0;
      this.serverLines = new ArrayList<>();
      this.usedLineTypes = "";
      this.retryCount = 0;
      this.pauseDuration = 0L;
      this.pauseStartTime = 0L;

      try {
         this.mMyUser = MyUser.getInstances();
         // The gameparame field is itself a JSON string, so it is parsed a second time. optString
         // returns an empty string for missing keys, and the single-letter values are copied into
         // MyUser and fields as they are.
         JSONObject parent = new JSONObject(gameData);
         String gameparame = parent.optString("gameparame");
         JSONObject jsonObject = new JSONObject(gameparame);
         this.packedData = parent.optString("packedData");
         this.mMyUser.setRecordId(jsonObject.optString("r"));
         // Key l replaces GameSdkManager.paasCollectUrl only when present, and key h replaces
         // deviceId only when non-empty; otherwise the shared values are kept.
         GameSdkManager.paasCollectUrl = StringUtils.isEmpty(jsonObject.optString("l")) ? GameSdkManager.paasCollectUrl : jsonObject.optString("l");
         if (StringUtils.isNotEmpty(jsonObject.optString("h"))) {
            GameSdkManager.deviceId = jsonObject.optString("h");
         }

         this.mMyUser.setTenantKey(jsonObject.optString("t"));
         this.mMyUser.setInstanceId(jsonObject.optString("i"));
         this.game_id = jsonObject.optString("g");
         this.node_id = jsonObject.optString("n");
         this.mMyUser.setUserId(jsonObject.optString("u"));
         this.mMyUser.setUuId(jsonObject.optString("d"));
         this.mMyUser.setExtInfo(jsonObject.optString("ext"));
         this.gsm_token = jsonObject.optString("m");

         try {
            this.gsId = jsonObject.optString("gi");
            // optInt yields 0 for a missing b or f, which is what the statistics report as the set
            // bitrate and fps until setBitrate or setFps changes them.
            this.currentSetBitrate = jsonObject.optInt("b");
            this.currentSetFps = jsonObject.optInt("f");
         } catch (Exception e) {
         }

         this.gs_ip = jsonObject.optString("gsIp");
         // A JSON array in gsIp switches on multi-line mode. If parsing the array fails, lines
         // becomes empty but multiLine stays true.
         this.multiLine = WLCGConfigUtils.isJsonArray(this.gs_ip);
         if (this.multiLine) {
            Log.e("TAG", "单线模式启动");

            try {
               this.lines = GsonUtils.parseArray(this.gs_ip, LineEntity.class);
               this.reportLineTypes();
            } catch (Exception e) {
               Log.e(TAG, "parse GSIPS fail:" + e.getLocalizedMessage());
               this.lines = new ArrayList<>();
            }
         } else {
            this.lines = new ArrayList<>();
         }

         // A missing tcpPort gives parseInt an empty string, and the resulting
         // NumberFormatException lands in the outer catch, which reports 6104.
         this.gsPort = Integer.parseInt(jsonObject.optString("tcpPort"));

         try {
            this.serverLocation = jsonObject.optString("mr");
         } catch (Exception e) {
         }

         this.mMyUser.setNodeId(this.node_id);
         this.mMyUser.setGameId(this.game_id);
         this.mMyUser.setServerLocation(this.serverLocation);
         this.mMyUser.setGsId(this.gsId);
         this.mMyUser.setCodecType(this.codecType);
         this.mMyUser.setConnectType(connectType);
         // All three values must be usable before any view is created; for example, a port of 0 or
         // an empty token skips this block and reports 6103 with the values in the message.
         if (StringUtils.isNotEmpty(this.gs_ip) && this.gsPort > 0 && StringUtils.isNotEmpty(this.gsm_token)) {
            this.startTime = System.currentTimeMillis();
            String phoneModel = Build.MODEL;
            if (Build.VERSION.SDK_INT >= 31 && !TextUtils.equals(phoneModel, "M2012K10C")) {
               TextUtils.equals(phoneModel, "22041211AC");
            }

            // These render options are first reported with 6166 as one JSON object and then pushed
            // to WLinkConfig one by one; srUpValue is added only when a super-resolution choice
            // exists.
            JSONObject paramExtra = new JSONObject();
            boolean use1080VideoFormat = GameSdkManager.getInstance().use1080VideoFormat;
            boolean useHuaweiLowlatency = GameSdkManager.getInstance().useHuaweiLowLatency;
            boolean useOpenGLRender = GameSdkManager.getInstance().useOpenGLRender;
            GameSdkManager sdkManager = GameSdkManager.getInstance();
            String model = Build.MODEL;
            // these models always need the gray bar fix
            if (!sdkManager.useFixNDKRendGrayBars && !TextUtils.isEmpty(model)
                    && (model.equalsIgnoreCase("SM-S9010") || model.equalsIgnoreCase("SM-S9110"))) {
               sdkManager.useFixNDKRendGrayBars = true;
            }
            boolean use98 = sdkManager.useFixNDKRendGrayBars;
            Float srUpValue = null;
            SuperResolutionManager srManager = ServiceManager.getService(SuperResolutionManager.class);
            if (srManager != null) {
               SuperReslutionDownInfo superReslutionDownInfo = srManager.getSelectSuperResolutionDownInfo();
               if (superReslutionDownInfo != null) {
                  SuperResolutionInfo srInfo = superReslutionDownInfo.getSuperResolutionInfo();
                  if (srInfo != null) {
                     srUpValue = srInfo.getSrUpValue();
                  }
               }
            }

            try {
               paramExtra.put("use1080VideoFormat", use1080VideoFormat);
               paramExtra.put("useHuaweiLowLatency", useHuaweiLowlatency);
               paramExtra.put("useOpenGLRender", useOpenGLRender);
               paramExtra.put("useFixNDKRendGrayBars", use98);
               if (srUpValue != null) {
                  paramExtra.put("srUpValue", srUpValue.floatValue());
               }
            } catch (JSONException e) {
               e.printStackTrace();
            }

            this.notifyEvent(6166, paramExtra.toString());
            WLinkConfig.setUse1080VideoFormat(use1080VideoFormat);
            WLinkConfig.setUseHuaweiLowlatency(useHuaweiLowlatency);
            WLinkConfig.setUseFixNDKRendGrayBars(use98);
            this.setExtraSetting(SdkExtraSetEnum.getExtraAppDataPeridTime, String.valueOf(GameSdkManager.getInstance().extraDataPeriod));
            SurfaceView view;
            // A WLGameSurfaceView is used only when OpenGL rendering is on and
            // GameActivity.sSuportSr is false; otherwise a plain SurfaceView is created.
            if (useOpenGLRender && !GameActivity.sSuportSr) {
               view = new WLGameSurfaceView(activity);
            } else {
               view = new SurfaceView(activity);
            }

            // -1 is MATCH_PARENT for both width and height, so the video fills the host layout.
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            layout.addView(view);
            this.setupSurface(activity, view, this.codecType);
            // initSurfaceView resets the SR scale, so the selected one is set after it.
            if (srUpValue != null) {
               WLinkConfig.setSrUpValue(srUpValue);
            }
            // Reads the stored settings after the surface exists, because the touch listener is
            // attached to this view.
            this.loadSettings(view);
            // Connection starts only after the view, the settings and the input handler are ready.
            this.requestConnect(this.gs_ip, this.gsPort, connectType, this.gsm_token, this.mMyUser.getUserId(), this.codecType);
            return;
         }

         // Reached only when the parameter check above fails; exceptions from parsing end in the
         // catch with 6104 instead.
         this.startGameError(6103, "启动失败，启动参数不全 gs_ip=" + this.gs_ip + " gs_port=" + this.gsPort + " gsm_token" + this.gsm_token);
      } catch (Exception e) {
         e.printStackTrace();
         this.startGameError(6104, "启动失败，启动参数不全" + e);
      }

   }

   /**
    * Asks GameSdkManager for operator data for the tenant and connects on both outcomes;
    * connectWithLines takes the port, token and codec from fields.
    */
   public final void requestConnect(String ip, int port, int conType, String token, String userId, int codeType) {
      GameSdkManager.getInstance().queryOperators(this.mMyUser.getTenantKey(), new ResutCallBackListener() {
         @Override
         public final void succes(String data) {
            // A successful query counts as one more line attempt (switchCount), clears the retry
            // streak and marks the line data as valid.
            ++WLCGAdapter.this.switchCount;
            WLCGAdapter.this.retryCount = 0;
            WLCGAdapter.this.lineOk = true;
            WLCGAdapter.this.connectWithLines(ip, conType, userId, 5000);
         }

         @Override
         public final void error(int code, String msg) {
            // Retries the query only in a started multi-line game with more than one line. For
            // example, with ispFetchCount 3 the first two failures each repost retryRunnable after
            // ispTimeout, and the third resets retryCount and connects with whatever ISP data is
            // present.
            Log.e("TAG", "error: " + msg + " " + WLCGAdapter.this.retryCount + " " + GameSdkManager.ispFetchCount);
            if (GameSdkManager.ispEntity == null) {
               // Creates an empty ISPEntity so the selection code that calls setSelectType has an
               // object to write to.
               GameSdkManager.ispEntity = new ISPEntity();
            }

            WLCGAdapter.this.lineOk = false;
            if (WLCGAdapter.this.gameStarted && WLCGAdapter.this.multiLine && WLCGAdapter.this.lines.size() != 1) {
               ++WLCGAdapter.this.retryCount;
               if (WLCGAdapter.this.retryCount < GameSdkManager.ispFetchCount) {
                  WLCGAdapter.this.handler.postDelayed(WLCGAdapter.this.retryRunnable, GameSdkManager.ispTimeout);
                  return;
               }

               WLCGAdapter.this.retryCount = 0;
            }

            WLCGAdapter.this.connectWithLines(ip, conType, userId, 5000);
         }
      });
   }

   /**
    * Picks the address for this attempt. A single line or single-address mode connects directly. A
    * started game prefers a line matching the ISP types, then the last address, then the first
    * line. Before the first screen, chooseLineIp ranks lines by ping. Either way the chosen type
    * is prepended to usedLineTypes.
    */
   private void connectWithLines(String ip, int conType, String userId, int timeout) {
      if (this.multiLine) {
         if (this.lines.size() == 1) {
            this.connectServer(this.lines.get(0).getLineIp(), this.gsPort, conType, this.gsm_token, userId, this.codecType, timeout);
            return;
         }

         boolean switchFlag = false;
         // switchCount is raised before each call, so the flag is set from the third attempt since
         // the last successful connection.
         if (this.switchCount > 2) {
            switchFlag = true;
         }

         String url = null;
         if (this.gameStarted) {
            if (GameSdkManager.ispEntity != null) {
               String ips = GameSdkManager.ispEntity.getType();
               if (StringUtils.isNotEmpty(ips)) {
                  String[] typeGroup = ips.split("/");
                  // Lines form the outer loop, so with types "A/B" the first entry in lines whose
                  // type is A or B wins, not the first listed type.
                  for (LineEntity lineEntity : this.lines) {
                     for (String type : typeGroup) {
                        if (lineEntity.getType().equals(type)) {
                           url = lineEntity.getLineIp();
                           GameSdkManager.ispEntity.setSelectType(lineEntity.getType());
                           break;
                        }
                     }

                     if (StringUtils.isNotEmpty(url)) {
                        break;
                     }
                  }
               }
            }

            if (StringUtils.isEmpty(url)) {
               if (!StringUtils.isEmpty(this.gsIp)) {
                  url = this.gsIp;
                  for (LineEntity lineEntity : this.lines) {
                     // Matches by substring, because gsIp has its spaces removed while line
                     // addresses may still contain them.
                     if (lineEntity.getLineIp().contains(url)) {
                        GameSdkManager.ispEntity.setSelectType(lineEntity.getType());
                        break;
                     }
                  }
               } else {
                  url = this.lines.get(0).getLineIp();
                  GameSdkManager.ispEntity.setSelectType(this.lines.get(0).getType());
               }
            }
         } else {
            url = this.chooseLineIp();
         }

         // after several switches, avoid line types that were already tried
         if (switchFlag && StringUtils.isNotEmpty(this.usedLineTypes) && this.usedLineTypes.contains(GameSdkManager.ispEntity.getSelectType())) {
            url = "";
            if (this.serverLines != null && this.serverLines.size() > 0) {
               for (int i = 0; i < this.serverLines.size(); ++i) {
                  for (LineEntity lineEntity : this.lines) {
                     if (lineEntity.getType().equals(WLCGConfigUtils.getTypeForLineId(this.serverLines.get(i).getLineId())) && !this.usedLineTypes.contains(lineEntity.getType())) {
                        GameSdkManager.ispEntity.setSelectType(lineEntity.getType());
                        url = lineEntity.getLineIp();
                        break;
                     }
                  }

                  if (StringUtils.isNotEmpty(url)) {
                     break;
                  }
               }
            }

            // When no untried ping-ranked line exists, pickDefaultLine chooses one, and if its
            // type was already used, the first untried line in list order replaces it.
            if (!StringUtils.isNotEmpty(url)) {
               url = this.pickDefaultLine();
               if (StringUtils.isNotEmpty(this.usedLineTypes) && this.usedLineTypes.contains(GameSdkManager.ispEntity.getSelectType())) {
                  for (LineEntity lineEntity : this.lines) {
                     if (!this.usedLineTypes.contains(lineEntity.getType())) {
                        url = lineEntity.getLineIp();
                        GameSdkManager.ispEntity.setSelectType(lineEntity.getType());
                        break;
                     }
                  }
               }
            }
         }

         // Builds a history newest first; for example, trying CT and then CU gives "CT-" and then
         // "CU-CT-". A 6042 later removes the type that connected.
         this.usedLineTypes = GameSdkManager.ispEntity.getSelectType() + "-" + this.usedLineTypes;
         this.connectServer(url, this.gsPort, conType, this.gsm_token, userId, this.codecType, timeout);
      } else {
         this.connectServer(ip, this.gsPort, conType, this.gsm_token, userId, this.codecType, timeout);
      }
   }

   /**
    * Same choice as the last fallback step of connectWithLines: a default line, replaced by the
    * first untried type if the default's type was already used.
    */
   private String pickFallbackLine() {
      String url = this.pickDefaultLine();
      if (StringUtils.isNotEmpty(this.usedLineTypes) && this.usedLineTypes.contains(GameSdkManager.ispEntity.getSelectType())) {
         for (LineEntity lineEntity : this.lines) {
            if (!this.usedLineTypes.contains(lineEntity.getType())) {
               url = lineEntity.getLineIp();
               GameSdkManager.ispEntity.setSelectType(lineEntity.getType());
               break;
            }
         }
      }

      return url;
   }

   /**
    * Spaces are stripped before the line-type check and before gsIp is saved. A null ip throws
    * inside the try and is reported as 6041, which in a running game with auto reconnect leads to
    * a scheduled reconnect.
    */
   final void connectServer(String ip, int port, int connectType, String token, String userId, int codeType, int timeout) {
      try {
         ip = ip.replace(" ", "");
         this.updateLineType(ip);
         this.gsIp = ip;
         if (!this.statsReported) {
            this.statsReported = true;
            logSpeedTestDone();
         }

         if (StringUtils.isNotEmpty(this.packedData)) {
            WLinkConfig.connectServer(ip, port, connectType, token, userId, codeType, timeout, false);
         } else {
            WLinkConfig.connectServer(ip, port, connectType, token, userId, codeType, timeout);
         }
      } catch (Exception e) {
         e.printStackTrace();
         this.startGameError(6041, "连接服务器失败-ip异常");
      }

   }

   private String lastLineType = "";

   /**
    * The first call only records the type. Each later call reports 6626 with oldType and newType,
    * even when both are equal, and then stores the new type.
    */
   private void updateLineType(String gsIp) {
      if (TextUtils.isEmpty(this.lastLineType)) {
         this.lastLineType = this.lineTypeOf(gsIp);
      } else {
         JSONObject event = new JSONObject();
         String newType = this.lineTypeOf(gsIp);

         try {
            event.put("oldType", this.lastLineType);
            event.put("newType", newType);
         } catch (JSONException e) {
            e.printStackTrace();
         }

         this.notifyEvent(6626, event.toString());
         this.lastLineType = newType;
      }

   }

   /**
    * Compares addresses with all spaces removed and returns the type of the first exact match, or
    * an empty string when there is none or lines is null.
    */
   private String lineTypeOf(String gsIp) {
      String type = "";
      if (!TextUtils.isEmpty(gsIp) && this.lines != null) {
         for (LineEntity lineEntity : this.lines) {
            String lineIp = lineEntity.getLineIp();
            if (!TextUtils.isEmpty(lineIp) && Objects.equals(gsIp.replace(" ", ""), lineIp.replace(" ", ""))) {
               return lineEntity.getType();
            }
         }
      }

      return type;
   }

   @Override
   public final void reconnectServer() {
      Log.d(TAG, "do reconnect...");
      this.isReconnect = true;
      if (StringUtils.isNotEmpty(this.gs_ip) && this.gsPort > 0 && StringUtils.isNotEmpty(this.gsm_token)) {
         this.requestConnect(this.gs_ip, this.gsPort, this.connectType, this.gsm_token, this.mMyUser.getUserId(), this.codecType);
      } else {
         if (this.mWLCGListener != null) {
            this.startGameError(6106, "重连失败");
         }

      }
   }

   private void loadSettings(android.view.SurfaceView surfaceView) {
      // Settings live in the wlcg_sdk_setting preferences with mode 0 (private); every value has a
      // default, so a fresh install still works.
      this.sharedPrefs = GameSdkManager.application.getSharedPreferences("wlcg_sdk_setting", 0);
      boolean openTouch = this.sharedPrefs.getBoolean("wlcg_open_touch", true);
      this.setTouchListener(surfaceView, openTouch);
      boolean openDebug = this.sharedPrefs.getBoolean("wlcg_open_debug", false);
      openDebug(openDebug);
      int decodeFailedTime = this.sharedPrefs.getInt("wlcg_DecodeFailedTime", 2);
      this.setDecodeFailedTime(decodeFailedTime);
      String thresholdVal = this.sharedPrefs.getString("wlcg_AVLagThreshold", "84_80");
      // The value is two integers joined by an underscore; the default "84_80" gives 84 for
      // video-to-audio and 80 for audio-to-video. A stored value without "_" throws here, and
      // startGame's catch reports 6104.
      this.setAVLagThreshold(Integer.parseInt(thresholdVal.split("_")[0]), Integer.parseInt(thresholdVal.split("_")[1]));
      boolean open = this.sharedPrefs.getBoolean("wlcg_OpenVibration", false);
      this.OpenVibration(open);
      WLinkConfig.setReceiveDateTime(GameSdkManager.application, 1);
      this.autoReconnect = this.sharedPrefs.getBoolean("wlcg_openAutoReconnectServer", true);
      // Reuses the list across sessions but empties it, so records from an earlier session are not
      // sent again.
      if (this.gameDataList == null) {
         this.gameDataList = new ArrayList<>();
      } else if (this.gameDataList.size() > 0) {
         this.gameDataList.clear();
      }

      // A fresh handler per session; a user index chosen earlier through setGamePadUserIndex is
      // carried over to it.
      this.inputHandler = new GamePadInputHandler();
      if (this.gamePadUserIndex >= 0) {
         this.inputHandler.userIndex = this.gamePadUserIndex;
      }

      // Only records the preference; the sensor is actually opened on the first onGameData.
      this.sensorEnabled = this.sharedPrefs.getBoolean("wlcg_open_sensor", GameSdkManager.sensorDefaultOpen);
   }

   /**
    * The flag passed in is the wlcg_open_touch setting. When it is false no listener is attached.
    * Otherwise each touch is offered to reportTouch and sent to WLinkConfig, and returning true
    * consumes the event.
    */
   private void setTouchListener(android.view.SurfaceView surfaceView, boolean openDebug) {
      if (openDebug) {
         surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               WLCGAdapter.this.reportTouch(event);
               WLinkConfig.onCustomTouchEvent(event);
               return true;
            }
         });
      }

   }

   private static void openDebug(boolean flag) {
      WLinkConfig.openDebug(flag);
   }

   @Override
   public final String setBitrateByLevel(int level) {
      return WLinkConfig.setBitrateByLevel(level);
   }

   @Override
   public final void exitGame(boolean exitActivity) {
      this.gameScreenShown = false;
      this.gameStarted = false;
      this.exiting = true;
      WLinkConfig.exitGame(exitActivity);
      // Unsent statistics records are reported before the list is dropped; the next loadSettings
      // or statistics callback creates a new one.
      if (this.gameDataList != null && this.gameDataList.size() > 0) {
         WLCGReportFactory.getInstance();
         WLCGReportFactory.reportSdkDetailInfo(GameSdkManager.application, this.gameDataList);
         this.gameDataList.clear();
         this.gameDataList = null;
      }

      this.notifyEvent(6118, "exitGame");

      try {
         if (this.audioCatonList != null && this.catonTimeList != null) {
            this.audioCatonList.clear();
            this.catonTimeList.clear();
            this.audioCatonList = null;
            this.catonTimeList = null;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.reconnecting = false;
      if (this.handler != null) {
         // Removes every posted runnable on this handler, including pending reconnects,
         // operator-query retries, delayed disconnects and keep-alive ticks.
         this.handler.removeCallbacksAndMessages(null);
      }

      this.lowDelayAudio = true;

      try {
         this.sensorRegistered = false;
         this.sensorEnabled = false;
         if (this.sensorUtils != null) {
            this.sensorUtils.unRegisterSersor();
            this.sensorUtils = null;
         }

         this.mMyUser.clearCachedGameParams();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   public final void setScreenOrientation(int screenOrientation) {
      WLinkConfig.setVideoScreen(GameSdkManager.application, screenOrientation);
   }

   /**
    * Stored as well as applied, so startGameScreen applies it again after each connection or
    * reconnection.
    */
   @Override
   public final void setBitrate(int bitrate) {
      this.currentSetBitrate = bitrate;
      this.bitrate = bitrate;
      WLinkConfig.setBitrate(GameSdkManager.application, bitrate);
   }

   @Override
   public final void sendMSGToGame(String msg) {
      WLinkConfig.sendMSGToGame(msg);
   }

   @Override
   public final void OpenVibration(boolean flag) {
      WLinkConfig.OpenVibration(GameSdkManager.application, flag);
   }

   @Override
   public final void onPause() {
      this.paused = true;
      this.pauseStartTime = System.currentTimeMillis();

      try {
         if (this.sensorUtils != null && this.sensorEnabled) {
            this.sensorUtils.unRegisterSersor();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      WLinkConfig.onPause();
      this.notifyEvent(6124, "onPause");
   }

   @Override
   public final void onResume() {
      if (this.paused) {
         this.paused = false;
         this.notifyEvent(6124, "onResume");
         if (this.pauseStartTime != 0L) {
            // For example, pausing at 10000 ms and resuming at 190000 ms gives 180000, which is
            // over the 120000 limit used when a 1110 error is reported.
            this.pauseDuration = System.currentTimeMillis() - this.pauseStartTime;
            this.pauseStartTime = 0L;
         }
      }

      try {
         // Registers the sensor again only when it was opened and is still enabled, matching the
         // unregister in onPause.
         if (this.sensorUtils != null && this.sensorEnabled) {
            this.sensorUtils.registerSensor();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      WLinkConfig.onResume();
   }

   @Override
   public final void onGamePadButton(int gamePadId, int btnIndex, int actionTag) {
      WLinkConfig.onGamePadButton(gamePadId, btnIndex, actionTag);
   }

   @Override
   public final void onGamePadAxis(int gamepadIndex, int axisType, int x, int y) {
      WLinkConfig.onGamePadAxis(gamepadIndex, axisType, x, y);
   }

   @Override
   public final void onKeyBoardEvent(int keyCode, int actionCode) {
      WLinkConfig.onKeyBoardEvent(keyCode, actionCode);
   }

   @Override
   public final void onCustomMouseEvent(int idx, int x, int y, int z) {
      WLinkConfig.onCustomMouseEvent(idx, x, y, z);
   }

   @Override
   public final void onCustomTouchEvent(MotionEvent event) {
      WLinkConfig.onCustomTouchEvent(event);
   }

   @Override
   public final void handleKeyDown(KeyEvent keyEvent) {
      // Created lazily because key events can arrive before loadSettings has run; key down and key
      // up both go through handleKeyEvent.
      if (this.inputHandler == null) {
         this.inputHandler = new GamePadInputHandler();
      }

      this.inputHandler.handleKeyEvent(keyEvent);
   }

   @Override
   public final void handleKeyUp(KeyEvent keyEvent) {
      if (this.inputHandler == null) {
         this.inputHandler = new GamePadInputHandler();
      }

      this.inputHandler.handleKeyEvent(keyEvent);
   }

   @Override
   public final void defaultOnGenericMotionEvent(MotionEvent event) {
      if (this.inputHandler == null) {
         this.inputHandler = new GamePadInputHandler();
      }

      GamePadInputHandler padHandler = this.inputHandler;
      // joystick source class with ACTION_MOVE
      if ((event.getSource() & 0x10) != 0 && event.getAction() == 2) {
         // -1 means the device is not registered as a game pad, so the event is dropped.
         int userIndex = GamePadRegistry.getGamePadUserIndex(event.getDevice());
         if (userIndex == -1) {
            MyLog.e("CU_Android", "onGenericMotionEvent. Fail to get user_index.");
            return;
         }

         MyLog.d("这里不是onKey事件：：：：", "user_index：：：=\t" + userIndex);
         int historySize = event.getHistorySize();
         MyLog.d("这里不是onKey事件：：：：", " historySize：：：=\t" + historySize);
         // Historical samples are replayed oldest first, and the current position is sent last
         // with index -1.
         for (int i = 0; i < historySize; i++) {
            padHandler.processJoystickAxes(userIndex, GamePadRegistry.gamePads[userIndex], event, i);
         }

         padHandler.processJoystickAxes(userIndex, GamePadRegistry.gamePads[userIndex], event, -1);
      }
   }

   @Override
   public final String getSDKVersion() {
      // A fixed adapter prefix followed by the version reported by WLinkConfig.
      return "V4.6.0_240319_26.1.0__" + WLinkConfig.getInstance().getSDKVersion();
   }

   @Override
   public final void setAVLagThreshold(int videoToAudioThreshold, int audioToVideoThreshold) {
      WLinkConfig.getInstance().setAVLagThreshold(videoToAudioThreshold, audioToVideoThreshold);
   }

   @Override
   public final void setDecodeFailedTime(int time) {
      WLinkConfig.setDecodeFailedTime(time);
   }

   @Override
   public final void sendDataToGame(byte[] venderType, int productCode) {
      // Sends only when productCode is below GameSdkManager.defaultSensorScale; otherwise it
      // raises 6121 through startGameError, which reaches the listener by the final branch.
      if (productCode < GameSdkManager.defaultSensorScale) {
         WLinkConfig.sendDataToGame(venderType, productCode);
      } else {
         this.startGameError(6121, "上行通道发送数据过大");
      }

   }

   @Override
   public void startGameError(int code, String msg) {
      // startError makes resize queue its work until a screen appears.
      this.startError = true;
      Log.e(TAG, "startGameError: code=" + code + " " + this.gameStarted + " " + this.autoReconnect);
      GameSdkManager.getInstance().gameRunning = false;
      boolean isConnect;
      // Mid-game connection errors reconnect automatically unless an operator switch is under way.
      // Every 5 s attempt raises reconnectCount; after 10 attempts the count resets and a 6106 is
      // raised, which goes through the final branch to the listener.
      if ((code == 6075 || code == 6041 || code == 6043) && this.gameStarted && this.autoReconnect && !this.switchingOperator) {
         this.reconnecting = true;
         if (this.reconnectCount < 10) {
            ++this.reconnectCount;
            this.startGameInfo(6105, "游戏断开，正在执行重连。。。");
            this.handler.postDelayed(this.reconnectRunnable, 5000L);
         } else {
            this.reconnectCount = 0;
            this.reconnecting = false;
            this.startGameError(6106, "重连失败");
         }

      } else {
         isConnect = WLCGNetWorkUtils.isNetworkConnected(GameSdkManager.application);
         Log.e("isConnect------>>>", " Connect state---->> " + (isConnect ? "true" : "false") + "  ---" + WLCGNetWorkUtils.getNetworkType(GameSdkManager.application));
         // A connection error before the first screen is remapped for the report (6041 to 6071,
         // 6043 to 6044, 6075 to 6072) and retried through reconnectServer instead of reaching the
         // listener.
         if ((code == 6075 || code == 6041 || code == 6043) && !this.gameStarted && this.firstStart) {
            switch(code) {
            case 6041:
               code = 6071;
               break;
            case 6043:
               code = 6044;
               break;
            case 6075:
               code = 6072;
            }

            this.notifyEvent(code, msg + "--首次启动失败，尝试重连一次");
            // With several lines and a live network, firstStart stays true, allowing further
            // retries, until two line attempts have been made or the operator query fails;
            // otherwise only this one retry is made.
            if (this.multiLine && isConnect) {
               if (this.switchCount >= 2) {
                  this.firstStart = false;
               }

               if (!this.lineOk) {
                  this.firstStart = false;
               }
            } else {
               this.firstStart = false;
            }

            this.reconnectServer();
         } else {
            // 6119 is reported and followed by a reconnect, with no limit on how often.
            if (code == 6119) {
               this.notifyEvent(code, msg);
               this.reconnectServer();
            } else if (this.codecType == 21 && code == 6095 && !this.codecFallback) {
               this.codecFallback = true;
               this.codecType = 18;
               this.mMyUser.setCodecType(this.codecType);
               this.notifyEvent(6082, msg + "  首次解码失败，尝试264解码");
               this.mWLCGListener.startGameInfo(6082, "当前设备不支持H265,自动切换为H264解码");
               this.reconnectServer();
            } else if (code == 6075 && this.switchingOperator) {
               this.connectServer(this.switchLineIp, this.gsPort, this.connectType, this.gsm_token, this.mMyUser.getUserId(), this.codecType, 5000);
            } else {
               if (code == 1001) {
                  try {
                     // A 1001 whose message contains that text becomes 1002 for both the listener
                     // and the report.
                     if (msg.contains("AGENT停止游戏")) {
                        code = 1002;
                     }
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }

               // The listener gets the code before the two remaps below; 6064 and 6143 only change
               // what notifyEvent reports.
               this.disconnected = true;
               this.mWLCGListener.startGameError(code, GameSdkManager.customerCode, msg);
               // For example, after a 180000 ms pause a 1110 is reported as 6064 with the message
               // "180000_<msg>", and pauseDuration is cleared so the prefix appears only once.
               if (code == 1110 && this.pauseDuration > 120000L) {
                  code = 6064;
                  msg = this.pauseDuration + "_" + msg;
                  this.pauseDuration = 0L;
               }

               if (this.isReconnect && (code == 6041 || code == 6043)) {
                  Log.d(TAG, "reconnect failed!!!!");
                  msg = msg + "-code:" + code;
                  code = 6143;
               }

               this.notifyEvent(code, msg);
            }

         }
      }
   }

   /**
    * Same capped 5 s reconnect scheduling as the auto-reconnect branch of startGameError.
    */
   private void scheduleReconnect() {
      if (this.reconnectCount < 10) {
         ++this.reconnectCount;
         this.startGameInfo(6105, "游戏断开，正在执行重连。。。");
         this.handler.postDelayed(this.reconnectRunnable, 5000L);
      } else {
         this.reconnectCount = 0;
         this.reconnecting = false;
         this.startGameError(6106, "重连失败");
      }

   }

   @Override
   public void startGameInfo(int code, String msg) {
      try {
         // Codes 6091, 6092, 6093 and 6110 carry numbers that feed the next statistics record,
         // then fall through to the reporter and listener.
         if (code == 6091) {
            this.audioLost += Integer.parseInt(msg);
         } else if (code == 6092) {
            this.catonTimeList.add(Integer.parseInt(msg));
            ++this.catonCount;
         } else if (code == 6093) {
            this.dropFrames = Integer.parseInt(msg);
         } else if (code == 6042) {
            if (StringUtils.isNotEmpty(this.packedData) && !this.gameStarted) {
               WLinkConfig.startGame(this.packedData);
               this.packedData = null;
            }

            if (this.reconnecting) {
               code = 6107;
               msg = "游戏重连成功";
               this.reconnectCount = 0;
               this.reconnecting = false;
            }

            if (this.manualDisconnect) {
               this.manualDisconnect = false;
            }

            this.disconnected = false;
            this.startError = false;
            this.switchCount = 0;

            try {
               // Removes the type that just connected from the history; for example, "CU-CT-" with
               // selected type CU becomes "--CT-". replaceAll treats the type as a regular
               // expression.
               if (StringUtils.isNotEmpty(this.usedLineTypes) && StringUtils.isNotEmpty(GameSdkManager.ispEntity.getSelectType()) && this.usedLineTypes.contains(GameSdkManager.ispEntity.getSelectType())) {
                  this.usedLineTypes = this.usedLineTypes.replaceAll(GameSdkManager.ispEntity.getSelectType(), "-");
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            this.notifyEvent(code, msg);
         } else if (code == 6112) {
            this.notifyEvent(code, msg);
         } else if (code == 6110) {
            this.audioCatonList.add(Integer.parseInt(msg));
            ++this.audioCatonTime;
         } else if (code == 6111) {
            this.notifyEvent(code, msg);
         } else if (code == 6113) {
            try {
               // 6113 carries a JSON array of strings that goes only to onServerMessage; parse
               // failures are ignored and nothing is reported.
               String[] message = GsonUtils.parseArray(msg, String.class).toArray(new String[0]);
               this.mWLCGListener.onServerMessage(message);
            } catch (Exception e) {
            }

            return;
         } else if (code != 6117 && code != 6080 && code != 6082 && code != 6090 && code != 6094) {
            if (code == 6123) {
               Log.e(TAG, "UDP is connected ...");
               // 6123 marks the game as running in GameSdkManager and is only notified, not passed
               // to the listener.
               GameSdkManager.getInstance().gameRunning = true;
               this.notifyEvent(code, msg);
               return;
            }

            if (code == 6134) {
               this.notifyEvent(code, "wl接收到来自x86游戏的剪贴板数据");
            } else {
               // 6176 switches codecType 21 to 18 and reconnects; with another codec it is turned
               // into 6095 for both the report and the listener.
               if (code == 6176) {
                  if (this.codecType == 21) {
                     this.codecType = 18;
                     this.mMyUser.setCodecType(this.codecType);
                     this.reconnectServer();
                     this.notifyEvent(code, msg);
                     this.mWLCGListener.startGameInfo(6082, "当前设备不支持H265,自动切换为H264解码");
                  } else {
                     this.notifyEvent(6095, msg);
                     this.mWLCGListener.startGameInfo(6095, msg);
                  }

                  return;
               }

               // Optional services are asked in order, and the first one that returns true
               // consumes the code before the reporter and the listener see it.
               SuperResolutionHandler service = ServiceManager.getService(SuperResolutionHandler.class);
               if (service != null && service.handle(this, this.mWLCGListener, code, msg)) {
                  return;
               }

               GameStartListener startListener = ServiceManager.getService(GameStartListener.class);
               if (startListener != null && startListener.startGameInfo(code, msg)) {
                  return;
               }

               GameInterceptor gameInterceptor = ServiceManager.getService(GameInterceptor.class);
               if (gameInterceptor != null && gameInterceptor.intercept(code, msg)) {
                  return;
               }
            }
         } else {
            this.notifyEvent(code, msg);
         }

         GameReporter reporter = ServiceManager.getService(GameReporter.class);
         if (reporter != null) {
            reporter.report(code, msg);
         }

         this.mWLCGListener.startGameInfo(code, msg);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public void startGameScreen() {
      Iterator<Map.Entry<String, WLTaskRunnable>> iterator = this.pendingTasks.entrySet().iterator();

      while(iterator.hasNext()) {
         try {
            iterator.next().getValue().run();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      this.pendingTasks.clear();
      this.gameStarted = true;
      this.firstStart = false;
      if (this.switchingOperator) {
         this.switchingOperator = false;
      }

      // Reports the time from startGame to this screen in ms.
      this.notifyEvent(6038, "" + (System.currentTimeMillis() - this.startTime));

      try {
         Log.d(TAG, "will set bitrate to " + this.bitrate + "\nautoBitrateAdjust to " + this.autoBitrate + "\nsetFps to " + this.fps);
         // Applies the bitrate, automatic bitrate and fps chosen earlier again; zero means unset
         // and is skipped.
         if (this.bitrate > 0) {
            this.setBitrate(this.bitrate);
         }

         if (this.autoBitrate > 0) {
            this.autoBitrateAdjust(this.autoBitrate);
         }

         if (this.fps > 0) {
            this.setFps(this.fps);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Needs sharedPrefs from loadSettings, so a screen callback is expected only after startGame
      // has reached that step.
      String thresholdVal = this.sharedPrefs.getString("wlcg_AVLagThreshold", "84_80");
      this.setAVLagThreshold(Integer.parseInt(thresholdVal.split("_")[0]), Integer.parseInt(thresholdVal.split("_")[1]));
      GameSessionResettable sessionResettable = ServiceManager.getService(GameSessionResettable.class);
      if (sessionResettable != null) {
         sessionResettable.onStartGameScreen();
      }

      // The listener is told once per session, even though this callback also runs after each
      // reconnect.
      if (!this.gameScreenShown) {
         this.gameScreenShown = true;
         this.mWLCGListener.startGameScreen();
      }

   }

   /**
    * Same sensor setup as the first onGameData, without opening the sensor.
    */
   private void applySensorParams() {
      Log.e(TAG, "CU_Android设置陀螺仪自定义参数基数 x=" + GameSdkManager.sensorX + " y=" + GameSdkManager.sensorY);
      this.setCustomSensorParameter(GameSdkManager.sensorX, GameSdkManager.sensorY);
   }

   private void reloadLagThreshold() {
      String thresholdVal = this.sharedPrefs.getString("wlcg_AVLagThreshold", "84_80");
      this.setAVLagThreshold(Integer.parseInt(thresholdVal.split("_")[0]), Integer.parseInt(thresholdVal.split("_")[1]));
   }

   @Override
   public void videoCodecError(String error) {
      this.mWLCGListener.videoCodecError(error);
   }

   @Override
   public void showGameStatisticsData(String json) {
      ++this.statsCounter;
      ++this.reportCounter;
      int receiveTime = this.sharedPrefs != null ? this.sharedPrefs.getInt("wlcg_ReceiveDateTime", 1) : 1;

      if (this.statsCounter >= receiveTime) {
         this.statsCounter = 0;

         try {
            GameMsg gameMsg = (GameMsg)GsonUtils.parseObject(json, GameMsg.class);
            String machineRoom = StringUtils.isNotEmpty(this.serverLocation) ? this.serverLocation : "-";
            gameMsg.setMachineRoom(machineRoom);
            gameMsg.setGsPort("" + this.gsPort);
            gameMsg.setGsIp(this.gsIp);
            this.mWLCGListener.showGameStatisticsData(GsonUtils.toJSONString(gameMsg));
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      // Every callback becomes a GameData record that combines the native JSON with the counters
      // collected through startGameInfo, and those counters are then reset for the next interval.
      try {
         GameMsg gameMsgNew = (GameMsg)GsonUtils.parseObject(json, GameMsg.class);
         GameData gameDataNew = new GameData();
         gameDataNew.setAudioLost(this.audioLost);
         gameDataNew.setBandWidth(gameMsgNew.getBandWidth());
         gameDataNew.setBitrate(gameMsgNew.getBitrate());
         gameDataNew.setCatonTime(this.catonCount);
         gameDataNew.setDecodecTime(gameMsgNew.getDecodecTime());
         gameDataNew.setErrorMsg(gameMsgNew.getErrorMsg());
         gameDataNew.setFps(gameMsgNew.getFps());
         gameDataNew.setDropFrames(this.dropFrames);
         gameDataNew.setNetWorkDelay(gameMsgNew.getNetWorkDelay());
         gameDataNew.setAudioCatonTime(this.audioCatonTime);
         gameDataNew.setServerFps(gameMsgNew.getServerFps());
         gameDataNew.setPacketLossCont(gameMsgNew.getPacketLossCont());
         gameDataNew.setPacketLossRate(gameMsgNew.getPacketLossRate());
         gameDataNew.setPacketLossTime(gameMsgNew.getPacketLossTime());
         gameDataNew.setDecodeFps(gameMsgNew.getDecodeFps());
         gameDataNew.setRenderFps(gameMsgNew.getRenderFps());
         gameDataNew.setNetWorkDelayUDP(gameMsgNew.getNetWorkDelayUDP());
         gameDataNew.setNowTime(gameMsgNew.getNowTime());
         gameDataNew.setAudioCatonList(GsonUtils.toJSONString(this.audioCatonList));
         gameDataNew.setCatonTimeList(GsonUtils.toJSONString(this.catonTimeList));
         gameDataNew.setPacketLoss(gameMsgNew.getPacketLoss());
         gameDataNew.setPacketTime(gameMsgNew.getPacketTime());
         gameDataNew.setPacketTotal(gameMsgNew.getPacketTotal());
         gameDataNew.setReceiveAudioNum(gameMsgNew.getReceiveAudioNum());
         gameDataNew.setPlayAudioNum(gameMsgNew.getPlayAudioNum());
         gameDataNew.setCurrentSetBitrate(this.currentSetBitrate);
         gameDataNew.setCurrentSetFps(this.currentSetFps);
         gameDataNew.setSrAvgTime(gameMsgNew.getSrAvgTime());
         gameDataNew.setSrMaxTime(gameMsgNew.getSrMaxTime());
         gameDataNew.setJank(gameMsgNew.getJank());
         gameDataNew.setBigJank(gameMsgNew.getBigJank());
         gameDataNew.setCurrentflow(gameMsgNew.getCurrentflow());
         gameDataNew.setTotalflow(gameMsgNew.getTotalflow());
         // The shared list is cleared once it holds more than 120 records and the session list
         // once it holds more than 200, which bounds memory when reports are not sent.
         if (GameSdkManager.gameDataList.size() > 120) {
            GameSdkManager.gameDataList.clear();
         }
         GameSdkManager.gameDataList.add(gameDataNew);

         if (this.gameDataList == null) {
            this.gameDataList = new ArrayList<>();
         } else if (this.gameDataList.size() > 200) {
            this.gameDataList.clear();
         }

         this.gameDataList.add(gameDataNew);
         if (this.audioCatonList != null && this.audioCatonList.size() > 0) {
            this.audioCatonList.clear();
         }

         if (this.catonTimeList != null && this.catonTimeList.size() > 0) {
            this.catonTimeList.clear();
         }

         this.audioLost = 0;
         this.catonCount = 0;
         this.dropFrames = 0;
         this.audioCatonTime = 0;
         // With logFrequency 10, every tenth callback sends the whole session list and clears it;
         // the others hand the list to WorkScheduler.saveHoldSdkDetailInfo.
         if (this.reportCounter >= GameSdkManager.logFrequency) {
            this.reportCounter = 0;
            WLCGReportFactory.getInstance();
            WLCGReportFactory.reportSdkDetailInfo(GameSdkManager.application, this.gameDataList);
            this.gameDataList.clear();
         } else {
            WorkScheduler.getInstance();
            WorkScheduler.saveHoldSdkDetailInfo(this.mMyUser, this.gameDataList);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Builds the same record as showGameStatisticsData without forwarding to the listener and
    * without adding it to GameSdkManager.gameDataList.
    */
   private void reportGameStats(String json) {
      try {
         GameMsg pojo = (GameMsg)GsonUtils.parseObject(json, GameMsg.class);
         GameData gameData = new GameData();
         gameData.setAudioLost(this.audioLost);
         gameData.setBandWidth(pojo.getBandWidth());
         gameData.setBitrate(pojo.getBitrate());
         gameData.setCatonTime(this.catonCount);
         gameData.setDecodecTime(pojo.getDecodecTime());
         gameData.setErrorMsg(pojo.getErrorMsg());
         gameData.setFps(pojo.getFps());
         gameData.setDropFrames(this.dropFrames);
         gameData.setNetWorkDelay(pojo.getNetWorkDelay());
         gameData.setAudioCatonTime(this.audioCatonTime);
         gameData.setServerFps(pojo.getServerFps());
         gameData.setPacketLossCont(pojo.getPacketLossCont());
         gameData.setPacketLossRate(pojo.getPacketLossRate());
         gameData.setPacketLossTime(pojo.getPacketLossTime());
         gameData.setDecodeFps(pojo.getDecodeFps());
         gameData.setRenderFps(pojo.getRenderFps());
         gameData.setNetWorkDelayUDP(pojo.getNetWorkDelayUDP());
         gameData.setNowTime(pojo.getNowTime());
         gameData.setAudioCatonList(GsonUtils.toJSONString(this.audioCatonList));
         gameData.setCatonTimeList(GsonUtils.toJSONString(this.catonTimeList));
         gameData.setPacketLoss(pojo.getPacketLoss());
         gameData.setPacketTime(pojo.getPacketTime());
         gameData.setPacketTotal(pojo.getPacketTotal());
         gameData.setReceiveAudioNum(pojo.getReceiveAudioNum());
         gameData.setPlayAudioNum(pojo.getPlayAudioNum());
         gameData.setCurrentSetBitrate(this.currentSetBitrate);
         gameData.setCurrentSetFps(this.currentSetFps);
         gameData.setSrAvgTime(pojo.getSrAvgTime());
         gameData.setSrMaxTime(pojo.getSrMaxTime());
         gameData.setJank(pojo.getJank());
         gameData.setBigJank(pojo.getBigJank());
         gameData.setCurrentflow(pojo.getCurrentflow());
         gameData.setTotalflow(pojo.getTotalflow());
         if (GameSdkManager.gameDataList.size() > 120) {
            GameSdkManager.gameDataList.clear();
         }

         if (this.gameDataList == null) {
            this.gameDataList = new ArrayList<>();
         } else if (this.gameDataList.size() > 200) {
            this.gameDataList.clear();
         }

         this.gameDataList.add(gameData);
         if (this.audioCatonList != null && this.audioCatonList.size() > 0) {
            this.audioCatonList.clear();
         }

         if (this.catonTimeList != null && this.catonTimeList.size() > 0) {
            this.catonTimeList.clear();
         }

         this.audioLost = 0;
         this.catonCount = 0;
         this.dropFrames = 0;
         this.audioCatonTime = 0;
         if (this.reportCounter >= GameSdkManager.logFrequency) {
            this.reportCounter = 0;
            WLCGReportFactory.getInstance();
            WLCGReportFactory.reportSdkDetailInfo(GameSdkManager.application, this.gameDataList);
            this.gameDataList.clear();
         } else {
            WorkScheduler.getInstance();
            WorkScheduler.saveHoldSdkDetailInfo(this.mMyUser, this.gameDataList);
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void reportTouch(MotionEvent event) {
      // A touch is reported only when a TouchReportFilter service is registered and accepts the
      // event.
      TouchReportFilter touchFilter = ServiceManager.getService(TouchReportFilter.class);
      if (touchFilter != null && touchFilter.canReport(event)) {
         this.notifyEvent(6167, "touch down:" + event.toString());
      }

   }

   @Override
   public final void notifyEvent(int svptInt, String s) {
      WLCGReportFactory.getInstance();
      WLCGReportFactory.reportSdkInfo(GameSdkManager.application, svptInt, s);
   }

   @Override
   public final void resize(final String resize) {
      if (!this.gameStarted && this.startError) {
         this.pendingTasks.put("resize", new WLTaskRunnable("resize") {
            @Override
            public void runImpl() {
               WLinkConfig.resize(resize);
            }
         });
      } else {
         WLinkConfig.resize(resize);
      }

   }

   @Override
   public final void setGameResolution(int width, int height) {
      WLinkConfig.setGameResolution(width, height);
   }

   @Deprecated
   private static void logSpeedTestDone() {
      MyLog.d(TAG, "测速完成时已经进行上报了！！！");
   }

   @Override
   public void OnGamePadVibration(int port, int LargeMotor, int SmallMotor) {
      this.mWLCGListener.OnGamePadVibration(port, LargeMotor, SmallMotor);
   }

   @Override
   public void onGameData(byte[] bytes) {
      GameSessionResettable sessionResettable = ServiceManager.getService(GameSessionResettable.class);
      if (sessionResettable != null) {
         sessionResettable.onGameData(bytes);
      }

      this.mWLCGListener.onGameData(bytes);
      if (!this.sensorParamSent) {
         this.sensorParamSent = true;
         Log.e(TAG, "CU_Android设置陀螺仪自定义参数基数 x=" + GameSdkManager.sensorX + " y=" + GameSdkManager.sensorY);
         this.setCustomSensorParameter(GameSdkManager.sensorX, GameSdkManager.sensorY);
         this.openSensor(this.sensorEnabled);
      }

   }

   @Override
   public void onCursorData(int cbCaptureCursorLen, String uCaptureCursorHdr, int cbCaptureCursorPos) {
      this.mWLCGListener.onCursorData(cbCaptureCursorLen, uCaptureCursorHdr, cbCaptureCursorPos);
   }

   @Override
   public void onCursorPos(int left, int top) {
      this.mWLCGListener.onCursorPos(left, top);
   }

   @Override
   public final void enableLowDelayAudio(boolean enabled) {
      this.lowDelayAudio = enabled;
   }

   @Override
   public final void setGamePadUserIndex(int userIndex) {
      // Kept in a field so a handler created later by loadSettings gets the same index.
      this.gamePadUserIndex = userIndex;
      if (this.inputHandler != null) {
         this.inputHandler.userIndex = userIndex;
      }

   }

   @Override
   public final void openSensor(boolean open) {
      this.sensorEnabled = open;
      if (open) {
         if (!this.sensorRegistered) {
            this.sensorRegistered = true;
            Log.e("cu_android", "陀螺仪开关--打开");
            this.sensorUtils = new SensorUtils(this);
            this.sensorUtils.initSensor();
         }
      } else {
         this.sensorRegistered = false;
         Log.e("cu_android", "陀螺仪开关--关闭");
         if (this.sensorUtils != null) {
            this.sensorUtils.unRegisterSersor();
         }
      }

   }

   @Override
   public final void sendSensorData(int sensorType, int v1, int v2, int v3) {
      WLinkConfig.sendSensorData(sensorType, v1, v2, v3);
   }

   @Override
   public final void autoBitrateAdjust(int bitRate) {
      this.autoBitrate = bitRate;
      WLinkConfig.autoBitrateAdjust(bitRate);
   }

   @Override
   public final void switchDataRetransmission(boolean open) {
      WLinkConfig.switchDataRetransmission(open);
   }

   @Override
   public final void switchForwardErrorCorrection(boolean open) {
      WLinkConfig.switchForwardErrorCorrection(open);
   }

   @Override
   public final void cusDisconnect() {
      if (this.gameStarted && !this.manualDisconnect) {
         Log.e(TAG, "cu_android -->>执行手动结束操作");
         this.manualDisconnect = true;
         this.isReconnect = false;
         this.handler.postDelayed(this.disconnectRunnable, 3000L);
      }

   }

   @Override
   public final void enableCursor() {
      Log.e("cu_android", "发送自定义指令，保活接口--------》》》》");
      this.sendSensorData(12288, 1, 1, 1);
   }

   private boolean keepAliveEnabled = false;
   private Runnable keepAliveRunnable = new Runnable() {
      @Override
      public void run() {
         WLCGAdapter.this.sendKeepAlive();
      }
   };

   /**
    * Reposts itself every 5 s while keepAliveEnabled, a handler and a running game are present;
    * exitGame stops it by clearing the handler's callbacks.
    */
   private void sendKeepAlive() {
      if (this.keepAliveEnabled && this.handler != null && this.gameStarted) {
         Log.e("cu_android", "发送自定义指令，保活接口--------》》》》");
         this.sendSensorData(12288, 1, 1, 1);
         this.handler.postDelayed(this.keepAliveRunnable, 5000L);
      }

   }

   @Override
   public final void setFps(int fps) {
      this.currentSetFps = fps;
      this.fps = fps;
      WLinkConfig.setFps(fps);
   }

   @Override
   public final void superResolutionSwitch(final boolean open) {
      if (this.gameStarted) {
         GameSdk.getInstance();
         GameSdk.superResolutionSwitch(open);
      } else {
         this.pendingTasks.put("superResolutionSwitch", new WLTaskRunnable("superResolutionSwitch") {
            @Override
            public void runImpl() {
               GameSdk.getInstance();
               GameSdk.superResolutionSwitch(open);
            }
         });
      }

   }

   @Override
   public final void setCustomSensorParameter(double sensitivityX, double sensitivityY) {
      int x = (int)(sensitivityX * 100000.0D);
      int y = (int)(sensitivityY * 100000.0D);
      WLinkConfig.sendSensorData(12544, x, y, 0);
   }

   /**
    * Same choice as a started game in connectWithLines: ISP type match, then the last address,
    * then the first line.
    */
   private String resolveLineIp() {
      String gsIp = null;
      if (GameSdkManager.ispEntity != null) {
         String ips = GameSdkManager.ispEntity.getType();
         if (StringUtils.isNotEmpty(ips)) {
            String[] typeGroup = ips.split("/");
            for (LineEntity lineEntity : this.lines) {
               for (String type : typeGroup) {
                  if (lineEntity.getType().equals(type)) {
                     gsIp = lineEntity.getLineIp();
                     GameSdkManager.ispEntity.setSelectType(lineEntity.getType());
                     break;
                  }
               }

               if (StringUtils.isNotEmpty(gsIp)) {
                  break;
               }
            }
         }
      }

      if (StringUtils.isEmpty(gsIp)) {
         gsIp = this.gsIp;
         if (!StringUtils.isEmpty(gsIp)) {
            for (LineEntity lineEntity : this.lines) {
               if (lineEntity.getLineIp().contains(gsIp)) {
                  GameSdkManager.ispEntity.setSelectType(lineEntity.getType());
                  break;
               }
            }
         } else {
            gsIp = this.lines.get(0).getLineIp();
            GameSdkManager.ispEntity.setSelectType(this.lines.get(0).getType());
         }
      }

      return gsIp;
   }

   /**
    * Uses the last connected address and records its type, or falls back to the first line.
    */
   private String resolveGsLine() {
      String gsIp = this.gsIp;
      if (!StringUtils.isEmpty(gsIp)) {
         for (LineEntity lineEntity : this.lines) {
            if (lineEntity.getLineIp().contains(gsIp)) {
               GameSdkManager.ispEntity.setSelectType(lineEntity.getType());
               break;
            }
         }
      } else {
         gsIp = this.lines.get(0).getLineIp();
         GameSdkManager.ispEntity.setSelectType(this.lines.get(0).getType());
      }

      return gsIp;
   }

   /**
    * Ranks this node's lines by ping, uses the ISP type to choose a line id, and maps that id back
    * to an address in lines. Missing ping data or a failed mapping falls back to an ISP type match
    * and then to pickDefaultLine. Any exception chooses the first line.
    */
   final String chooseLineIp() {
      String gsIp = null;

      try {
         String lineId = null;
         // When GameSdkManager reports that pinging failed, the ping ranking is skipped and only
         // ISP matching and defaults are used.
         if (!GameSdkManager.pingFailedFlag) {
            String nodeId = this.node_id;
            List<ServerLineEntity> serverLines = null;
            if (GameSdkManager.getInstance().serverLines != null && GameSdkManager.getInstance().serverLines.size() > 0) {
               serverLines = new ArrayList<>();
               // Each new entry for this node is added, and an earlier entry with the same line id
               // but a different address is dropped when its ping is not lower; the loop stops
               // after one removal.
               for (ServerLineEntity serverLine : GameSdkManager.getInstance().serverLines) {
                  if (serverLine.getNodeId().equals(nodeId)) {
                     serverLines.add(serverLine);
                     // keep only the faster address of the same line
                     for (ServerLineEntity serverLine2 : serverLines) {
                        if (serverLine2.getLineId().equals(serverLine.getLineId()) && !serverLine2.getLineAddr().equals(serverLine.getLineAddr()) && serverLine2.getPingResult() >= serverLine.getPingResult()) {
                           serverLines.remove(serverLine2);
                           break;
                        }
                     }
                  }
               }

               if (serverLines.size() <= 0) {
                  serverLines = null;
               }
            }

            if (serverLines != null && serverLines.size() > 0) {
               Collections.sort(serverLines, new Comparator<ServerLineEntity>() {
                  @Override
                  public int compare(ServerLineEntity left, ServerLineEntity right) {
                     // Ascending ping order, so index 0 is the fastest line.
                     return left.getPingResult() - right.getPingResult();
                  }
               });
               this.serverLines = serverLines;
               ServerLineEntity serverLine = serverLines.get(0);
               if (GameSdkManager.ispEntity == null) {
                  lineId = serverLine.getLineId();
               } else {
                  String ips = GameSdkManager.ispEntity.getType();
                  String ispId = GameSdkManager.ispEntity.getOther();
                  // Several types separated by "/" choose through pickLineIdByType. A single type
                  // with a non-empty other field takes the fastest line, and a single type alone
                  // also goes through pickLineIdByType.
                  if (StringUtils.isNotEmpty(ips)) {
                     if (ips.contains("/")) {
                        String[] typeGroup = ips.split("/");
                        lineId = pickLineIdByType(serverLines, typeGroup);
                     } else if (StringUtils.isNotEmpty(ispId)) {
                        lineId = serverLine.getLineId();
                     } else {
                        String[] typeGroup = new String[]{ips};
                        lineId = pickLineIdByType(serverLines, typeGroup);
                     }
                  } else {
                     lineId = serverLine.getLineId();
                  }
               }
            }
         }

         if (StringUtils.isNotEmpty(lineId)) {
            for (LineEntity lineEntity : this.lines) {
               // Line ids and the type names in lines are linked through
               // WLCGConfigUtils.getTypeForLineId.
               if (lineEntity.getType().equals(WLCGConfigUtils.getTypeForLineId(lineId))) {
                  gsIp = lineEntity.getLineIp();
                  GameSdkManager.ispEntity.setSelectType(lineEntity.getType());
                  break;
               }
            }
         }

         if (StringUtils.isEmpty(gsIp)) {
            if (GameSdkManager.ispEntity == null) {
               gsIp = this.pickDefaultLine();
            } else {
               String ips = GameSdkManager.ispEntity.getType();
               if (StringUtils.isNotEmpty(ips)) {
                  String[] typeGroup = ips.split("/");
                  for (LineEntity lineEntity : this.lines) {
                     for (String type : typeGroup) {
                        if (lineEntity.getType().equals(type)) {
                           gsIp = lineEntity.getLineIp();
                           GameSdkManager.ispEntity.setSelectType(lineEntity.getType());
                           break;
                        }
                     }

                     if (StringUtils.isNotEmpty(gsIp)) {
                        break;
                     }
                  }
               }

               if (StringUtils.isEmpty(gsIp)) {
                  gsIp = this.pickDefaultLine();
               }
            }
         }
      } catch (Exception e) {
         if (this.lines.size() > 0) {
            gsIp = this.lines.get(0).getLineIp();
            GameSdkManager.ispEntity.setSelectType(this.lines.get(0).getType());
         }
      }

      return gsIp;
   }

   /**
    * Order of preference: the fastest saved ping line that exists in lines (unless pinging
    * failed), then a line of type BGP, then a random line. The random step needs lines to be
    * non-empty.
    */
   final String pickDefaultLine() {
      String gsIp = null;
      if (this.serverLines != null && this.serverLines.size() > 0 && !GameSdkManager.pingFailedFlag) {
         for (int i = 0; i < this.serverLines.size(); ++i) {
            for (LineEntity lineEntity : this.lines) {
               if (lineEntity.getType().equals(WLCGConfigUtils.getTypeForLineId(this.serverLines.get(i).getLineId()))) {
                  GameSdkManager.ispEntity.setSelectType(lineEntity.getType());
                  return lineEntity.getLineIp();
               }
            }
         }
      }

      for (LineEntity lineEntity : this.lines) {
         if (lineEntity.getType().equals("BGP")) {
            GameSdkManager.ispEntity.setSelectType(lineEntity.getType());
            gsIp = lineEntity.getLineIp();
            break;
         }
      }

      if (StringUtils.isEmpty(gsIp)) {
         Random random = new Random();
         int index = random.nextInt(this.lines.size());
         gsIp = this.lines.get(index).getLineIp();
         GameSdkManager.ispEntity.setSelectType(this.lines.get(index).getType());
      }

      return gsIp;
   }

   /**
    * Same ping ranking and ISP rule as the first half of chooseLineIp, returning a line id or
    * null.
    */
   private String chooseLineId() {
      if (GameSdkManager.pingFailedFlag) {
         return null;
      }

      String nodeId = this.node_id;
      List<ServerLineEntity> serverLines = null;
      if (GameSdkManager.getInstance().serverLines != null && GameSdkManager.getInstance().serverLines.size() > 0) {
         serverLines = new ArrayList<>();
         for (ServerLineEntity serverLine : GameSdkManager.getInstance().serverLines) {
            if (serverLine.getNodeId().equals(nodeId)) {
               serverLines.add(serverLine);
               for (ServerLineEntity serverLine2 : serverLines) {
                  if (serverLine2.getLineId().equals(serverLine.getLineId()) && !serverLine2.getLineAddr().equals(serverLine.getLineAddr()) && serverLine2.getPingResult() >= serverLine.getPingResult()) {
                     serverLines.remove(serverLine2);
                     break;
                  }
               }
            }
         }

         if (serverLines.size() <= 0) {
            serverLines = null;
         }
      }

      if (serverLines != null && serverLines.size() > 0) {
         Collections.sort(serverLines, new Comparator<ServerLineEntity>() {
            @Override
            public int compare(ServerLineEntity left, ServerLineEntity right) {
               return left.getPingResult() - right.getPingResult();
            }
         });
         this.serverLines = serverLines;
         ServerLineEntity serverLine = serverLines.get(0);
         if (GameSdkManager.ispEntity == null) {
            return serverLine.getLineId();
         }

         String ips = GameSdkManager.ispEntity.getType();
         String ispId = GameSdkManager.ispEntity.getOther();
         if (StringUtils.isNotEmpty(ips)) {
            if (ips.contains("/")) {
               String[] typeGroup = ips.split("/");
               return pickLineIdByType(serverLines, typeGroup);
            }

            if (StringUtils.isNotEmpty(ispId)) {
               return serverLine.getLineId();
            }

            String[] typeGroup = new String[]{ips};
            return pickLineIdByType(serverLines, typeGroup);
         }

         return serverLine.getLineId();
      }

      return null;
   }

   /**
    * Prefers the best line of the given types only when it is at most velocityDiffer slower than
    * the fastest. For example, with fastest ping 20, a preferred line at 35 and velocityDiffer 20,
    * the difference 15 picks the preferred line, while a preferred line at 45 (difference 25)
    * falls back to the fastest.
    */
   private static String pickLineIdByType(List<ServerLineEntity> lines, String[] typeGroup) {
      ServerLineEntity orderType = findBestLine(lines, typeGroup);
      if (orderType != null) {
         int pingDIff = orderType.getPingResult() - lines.get(0).getPingResult();
         if (pingDIff >= 0 && pingDIff < GameSdkManager.velocityDiffer) {
            return orderType.getLineId();
         }
      }

      return lines.get(0).getLineId();
   }

   /**
    * Returns the lowest-ping line whose id matches any of the types, or null when none matches.
    */
   private static ServerLineEntity findBestLine(List<ServerLineEntity> lines, String[] typeGroup) {
      ServerLineEntity control = null;

      for (ServerLineEntity serverLine : lines) {
         for (String type : typeGroup) {
            if (serverLine.getLineId().equals(WLCGConfigUtils.getLineIdForType(type)) && (control == null || control.getPingResult() > serverLine.getPingResult())) {
               control = serverLine;
               break;
            }
         }
      }

      return control;
   }

   /**
    * Same per-node filtering and duplicate handling as in chooseLineIp, returning null when
    * nothing matches.
    */
   private static List<ServerLineEntity> nodeLines(String nodeId) {
      if (GameSdkManager.getInstance().serverLines != null && GameSdkManager.getInstance().serverLines.size() > 0) {
         List<ServerLineEntity> serverLines = new ArrayList<>();
         for (ServerLineEntity serverLine : GameSdkManager.getInstance().serverLines) {
            if (serverLine.getNodeId().equals(nodeId)) {
               serverLines.add(serverLine);
               for (ServerLineEntity serverLine2 : serverLines) {
                  if (serverLine2.getLineId().equals(serverLine.getLineId()) && !serverLine2.getLineAddr().equals(serverLine.getLineAddr()) && serverLine2.getPingResult() >= serverLine.getPingResult()) {
                     serverLines.remove(serverLine2);
                     break;
                  }
               }
            }
         }

         if (serverLines.size() > 0) {
            return serverLines;
         }
      }

      return null;
   }

   /**
    * Tells the listener the available line types as a JSON array with code 6122; it runs during
    * startGame, after the listener has been set.
    */
   private void reportLineTypes() {
      if (this.lines != null && this.lines.size() > 0) {
         List<String> types = new ArrayList<>();

         for (LineEntity lineEntity : this.lines) {
            types.add(lineEntity.getType());
         }

         this.mWLCGListener.startGameInfo(6122, GsonUtils.toJSONString(types));
      }

   }

   String usedLineTypes;
   /**
    * Repeats the operator query with the parameters parsed at start; it is posted by the error
    * path of requestConnect.
    */
   Runnable retryRunnable = new Runnable() {
      @Override
      public void run() {
         WLCGAdapter.this.requestConnect(WLCGAdapter.this.gs_ip, WLCGAdapter.this.gsPort, WLCGAdapter.this.connectType, WLCGAdapter.this.gsm_token, WLCGAdapter.this.mMyUser.getUserId(), WLCGAdapter.this.codecType);
      }
   };
   /**
    * Set by customOperatorForType and cleared by startGameScreen. While it is set, connection
    * errors skip automatic reconnection and a 6075 connects to switchLineIp.
    */
   private boolean switchingOperator = false;
   private String switchLineIp = null;

   @Override
   public final void customOperatorForType(String type) {
      if (!StringUtils.isEmpty(type)) {
         if (this.gameStarted && !this.switchingOperator) {
            Log.i("cu_android", "切换运营商");
            this.switchingOperator = true;

            for (LineEntity lineEntity : this.lines) {
               if (lineEntity.getType().equals(type)) {
                  if (GameSdkManager.ispEntity == null) {
                     GameSdkManager.ispEntity = new ISPEntity();
                  }

                  GameSdkManager.ispEntity.setSelectType(lineEntity.getType());
                  this.switchLineIp = lineEntity.getLineIp();
               }
            }

            WLinkConfig.customeDisconnect();
         }
      }
   }

   @Override
   public final void setCursorMode(int mode) {
      WLinkConfig.setCursorMode(mode);
   }

   @Override
   public final void openNewInputMethod(boolean open) {
      WLinkConfig.openNewInputMethod(open);
   }

   @Override
   public final void sendStrToClipboard(String data) {
      WLinkConfig.sendStrToClipboard(data);
   }

   @Override
   public final void setExtraSetting(SdkExtraSetEnum type, String value) {
      switch(type) {
      case getExtraAppDataPeridTime:
         WLinkConfig.setGetAppExtraDataPeriodTime(Integer.parseInt(value));
         break;
      default:
         break;
      }
   }

   @Override
   public final void setIndexQueueMaxCache(int value) {
      WLinkConfig.setIndexQueueMaxCache(value);
   }

   @Override
   public final void setForceUseGetRotation(boolean enable) {
      WLinkConfig.setForceUseGetRotation(enable);
   }

   @Override
   public final void testDecodeError() {
      WLinkConfig.testDecodeError();
   }

   @Override
   public final void startStream() {
   }

   @Override
   public final void releaseDecoder() {
   }

   @Override
   public final void stopStream() {
   }

   @Override
   public final void resetInput() {
   }

   @Override
   public final void flushBuffers() {
   }

   @Override
   public final void disableSensor() {
   }

   @Override
   public final String getBizData() {
      return null;
   }

   @Override
   public void showConfigView() {
      this.mWLCGListener.showConfigView();
   }
}
