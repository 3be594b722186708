/*
 * Fetches an encrypted super-resolution config for this device, downloads and verifies the model
 * packages it lists, and later picks one model when a game session starts. request() hashes the
 * tenant key, game id and device fields into a config file name and asks the main URL, then the
 * backup URL if that fails. The decrypted entries are filtered by package version, and one
 * download starts per entry. Each download's final outcome goes into a shared map and waits on a
 * CyclicBarrier, whose action checks MD5s and unzips the good packages into
 * mSuperReslutionDownInfoList. parsePassSdkMsg then matches the server-sent spec against that list
 * and starts SuperResolutionService, after which doSuperResolutionResize reports the output size.
 */
package com.obrevo.protocol.impl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.obrevo.entities.Base64ModeEnum;
import com.obrevo.entities.EncryptModeEnum;
import com.obrevo.entities.LocalSuperResolutionSoInfo;
import com.obrevo.entities.MihoyoGameEnum;
import com.obrevo.entities.SuperReslutionDownInfo;
import com.obrevo.entities.SuperResolutionInfo;
import com.obrevo.entities.SuperResolutionResultEnum;
import com.obrevo.entities.SuperResolutionSpecEnum;
import com.obrevo.entities.SuperResolutionStep;
import com.obrevo.file_transfer.Progress;
import com.obrevo.file_transfer.download.FileDownload;
import com.obrevo.game.log.GameLog;
import com.obrevo.game.input.DirectoryUtils;
import com.obrevo.game.wlcg.WLCGListener;
import com.obrevo.listener.FileDownloadListener;
import com.obrevo.listener.OpenSuperResolutionListener;
import com.obrevo.listener.RequestSuperResolutionListener;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.playgame.GamePlugin;
import com.obrevo.protocol.ActivityStateService;
import com.obrevo.protocol.SuperResolutionService;
import com.obrevo.protocol.SuperResolutionManager;
import com.obrevo.service.ServiceManager;
import com.obrevo.service.GameSdkManager;
import com.obrevo.utils.WLCGConfigUtils;
import com.obrevo.utils.WLCGENCUtils;
import com.obrevo.utils.WLCGMD5Utils;
import com.eldanex.storage.GsonUtils;
import com.eldanex.storage.StorageUtils;
import com.eldanex.storage.TryAgain;
import com.sytarix.http.HttpRequestFactory;
import com.sytarix.http.ResponseSuccessFulCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is split in two: per-request data (URLs, directories, download results, unzipped models)
 * filled by request(), and per-game data (sre flags, spec, selected model) filled by
 * parsePassSdkMsg and cleared by exitGame.
 */
public class RequestSuperResolutionImpl implements SuperResolutionManager {
    /**
     * Prefixed to the package URL, so each distinct package address gets its own download task
     * tag.
     */
    private static final String TASK_TAG_PREFIX = "download_superscript_";
    private static final String TAG = TAGUtils.buildLogTAG("RequestSuperResolution");
    /**
     * Main and backup config URLs share the same hashed file name and differ only in the base
     * config URL.
     */
    private String mMainUrl;
    private String mBackUpUrl;

    /**
     * Holds one %s, filled with each package address in downloadSuperResolutionFile.
     */
    private String mCdnDownUrl;
    private Context mContext;
    private String mTenantKey;
    private String mGameId;
    /**
     * Android SDK_INT followed by a fixed suffix, e.g. SDK 33 gives "33" plus the suffix; used
     * both as the key inside the config's superInfo object and as a directory segment, so models
     * never mix across SDK levels or suffixes.
     */
    private String mLocalKey;
    /**
     * The hashed config file name, kept only to name the file in the config failure report.
     */
    private String mConfigSuffix;

    private File mSuperResolutionDownloadDir;
    private File mSuperResolutionUnzipDir;
    /**
     * Decides in requestConfig's onFail whether to request the backup URL or give up; a new one is
     * made on each request().
     */
    private TryAgain mRequestTryAgain;
    /**
     * Synchronized because download callbacks for different packages may arrive concurrently; a
     * null value marks a package whose download finally failed.
     */
    private Map<SuperResolutionInfo, File> mDownloadResultList = Collections.synchronizedMap(new HashMap<>());

    /**
     * Sized to the number of packages, so its action runs once after every package has settled.
     */
    private CyclicBarrier mDownCyclicBarrier;
    /**
     * Only packages that passed the MD5 check and unzipped end up here; being non-empty is what
     * superResolutionEnable treats as enabled.
     */
    private List<SuperReslutionDownInfo> mSuperReslutionDownInfoList = new ArrayList<>();
    /**
     * Set in request() to the MD5 of a fixed string and used only for encrypted archives.
     */
    private String unZipPwd = "";
    private SuperReslutionDownInfo mSelectSuperReslutionDownInfo;

    private RequestSuperResolutionListener mSuperResolutionListener;
    
    private SuperResolutionStep mSuperResolutionStep = SuperResolutionStep.pre;
    private WLCGListener mWLCGListener;
    /**
     * Kept apart from mSupportSre because optInt yields 0 for a missing "sre" key, so this flag is
     * the only way to tell an explicit "unsupported" from an absent field.
     */
    private boolean mHasSre = false;//后台是否返回sre字段

    /**
     * Null until parsePassSdkMsg runs; doSuperResolutionResize treats null as "called before the
     * game started".
     */
    private Integer mSupportSre = null;//是否支持超分
    private SuperResolutionSpecEnum mSuperResolutionSpecEnum = SuperResolutionSpecEnum.NULL;//超分规格类型

    /**
     * Set once in request(), so the time logged after a backup request covers both attempts.
     */
    private long requestConfigStartTime;//请求配置开始时间

    private long downloadStartTime;
    private LocalSuperResolutionSoInfo mLocalSuperResolutionSoInfo;

    /**
     * Resets per-request state, derives the game id, password, local key and config URLs, then
     * starts the asynchronous config request; results reach the listener and the model list later
     * from the HTTP and download callbacks, so nothing is ready when this returns.
     */
    @Override
    public void request(Context context, String tenantKey, LocalSuperResolutionSoInfo localSuperResolutionSoInfo, RequestSuperResolutionListener listener) {
        Log.d(TAG, "request start...");
        mLocalSuperResolutionSoInfo = localSuperResolutionSoInfo;
        mRequestTryAgain = new TryAgain("RequestSuperResolution", 1);
        this.mSuperResolutionListener = listener;
        this.mContext = context;
        this.mTenantKey = tenantKey;
        MihoyoGameEnum mihoyoGameEnum = MihoyoGameEnum.create(tenantKey);
        Log.d(TAG, "mihoyoGameEnum: " + mihoyoGameEnum.getDesc());
        mGameId = mihoyoGameEnum.getGameId();
        // Must be set before any download finishes, since the barrier action reads it when
        // unzipping.
        unZipPwd = WLCGMD5Utils.md5("ZIP_PASSWORD_PLACEHOLDER");

        // Clears earlier download results and models so a repeated request never mixes two runs'
        // packages.
        resetData();//初始化所有数据

        mLocalKey = Build.VERSION.SDK_INT + "V4.6.0_240319_26.1.0";
        Log.d(TAG, "genSuperInfo,locakKey="+mLocalKey);

        mCdnDownUrl = GameSdkManager.dedicatedConfigUrl + "/%s";

        // Brand, model and hardware are lowercased so the hash is stable regardless of the case
        // the device reports.
        String mHashDeviceModel = Build.BRAND.toLowerCase();
        String mHashHardware = Build.MODEL.toLowerCase();
        String mHashHammerHead = Build.HARDWARE.toLowerCase();
        // The concatenation order (tenant key, game id, brand, model, hardware) fixes the MD5 and
        // so the config file name; changing the order or a field changes which file is fetched.
        StringBuffer request = new StringBuffer();
        request.append(mTenantKey);
        request.append(mGameId);
        request.append(mHashDeviceModel);
        request.append(mHashHardware);
        request.append(mHashHammerHead);
        GameLog.logDebug();
        String hashFileName = StorageUtils.getMD5FromString(request.toString()) + ".html";
        mConfigSuffix = hashFileName;
        // Gives "<dedicatedConfigUrl>/super-resolution/white/<md5>.html".
        mMainUrl = String.format("%s/super-resolution/white/%s", GameSdkManager.dedicatedConfigUrl, hashFileName);
        mBackUpUrl = String.format("%s/super-resolution/white/%s", GameSdkManager.dedicatedConfigBackupUrl, hashFileName);
        mSuperResolutionStep = SuperResolutionStep.request_main;
        requestConfigStartTime = System.currentTimeMillis();
        requestConfig(mMainUrl);// 请求可用超分列表
    }

    @Override
    public boolean superResolutionEnable() {
        Log.d(TAG, "superResolutionEnable,Step:" + mSuperResolutionStep.name());
        boolean isEnable = !mSuperReslutionDownInfoList.isEmpty();
        if (isEnable) {
            ActivityStateService activityStateService = ServiceManager.getService(ActivityStateService.class);
            // A missing ActivityStateService is treated as not being in multi-window mode.
            boolean isMultiWindowMode = activityStateService != null && activityStateService.isInMultiWindowMode();
            if (isMultiWindowMode) {//当前处于小窗模式，也不进行超分
                isEnable = false;
                // Each call made while in multi-window or split-screen mode reports a 6430 failure
                // to the listener as well as returning false.
                JSONObject error = WLCGConfigUtils.genErrorReportMsg(-1803, "当前处于小窗/分屏模式，也不进行超分", "");
                mSuperResolutionListener.onFail(6430, error.toString());
                Log.w(TAG, "superResolutionEnable false 当前处于小窗模式，不能进行超分");
            }
        }
        return isEnable;
    }

    @Override
    public List<SuperReslutionDownInfo> getSuperResolutionDownInfoList() {
        return mSuperReslutionDownInfoList;
    }

    @Override
    public void parsePassSdkMsg(JSONObject rspJsOBj, GamePlugin plugin, WLCGListener listener) {
        Log.d(TAG, "parsePassSdkMsg,Step:" + mSuperResolutionStep.name());

        GsonUtils.toJSONString(rspJsOBj);
        GameLog.logPassSdkMsg();
        mWLCGListener = listener;
        mHasSre = rspJsOBj.has("sre");
        // 0-不支持，1-支持超分
        mSupportSre = rspJsOBj.optInt("sre");
        String srs = rspJsOBj.optString("srs");
        // optString gives "" when "srs" is absent, and that value is what gets matched against
        // each model's spec.
        mSuperResolutionSpecEnum = SuperResolutionSpecEnum.create(srs);

        //上报超分信息
        List<SuperReslutionDownInfo> infoList = getSuperResolutionDownInfoList();
        JSONObject reportJsonObj = new JSONObject();
        try {
            reportJsonObj.put("sre", mSupportSre);
            reportJsonObj.put("srs", srs);
            reportJsonObj.put("srInfos", GsonUtils.toJSONString(infoList));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GameSdkManager.getInstance().reportDot(6432, reportJsonObj.toString());

        //匹配到可用的超分信息
        for (SuperReslutionDownInfo downInfo: infoList) {
            // The earlier selection is not cleared here but by exitGame and resetData, so without
            // them a previous match stays when no entry matches now; when one does, the first
            // matching entry in list order wins.
            SuperResolutionSpecEnum target = SuperResolutionSpecEnum.create(downInfo.getSuperResolutionInfo().getSuperResolutionSpec());
            if (mSuperResolutionSpecEnum == target) {
                mSelectSuperReslutionDownInfo = downInfo;
                break;
            }
        }

        // 如果【支持超分】切【超分模型可用】则开启service的初始化流程
        boolean isEnable = false;
        String errorMsg = "";

        if (mSupportSre.intValue() == SuperResolutionResultEnum.SUPPORT.value) {//1-支持超分
            if (mSelectSuperReslutionDownInfo == null) {
                errorMsg = "没有可用的超分模型";
            } else {
                SuperResolutionInfo selectSuperResolutionInfo = mSelectSuperReslutionDownInfo.getSuperResolutionInfo();
                if (selectSuperResolutionInfo == null) {
                    errorMsg = "没有可用的超分模型2";
                } else {
                    // Both values are "WxH" strings; lowercasing lets an upper-case "X" split too.
                    String gameResStr = selectSuperResolutionInfo.getGameResolution().toLowerCase();
                    String streamResStr = selectSuperResolutionInfo.getStreamResolution().toLowerCase();
                    String[] gameWH = gameResStr.split("x");
                    String[] streamWH = streamResStr.split("x");
                    try {
                        int gameWidth = Integer.parseInt(gameWH[0]);
                        int gameHeight = Integer.parseInt(gameWH[1]);
                        int streamWidth = Integer.parseInt(streamWH[0]);
                        int streamHeight = Integer.parseInt(streamWH[1]);

                        // The stream size must fit inside the game size, have a width divisible by
                        // 16 and at most 2073600 pixels (1920*1080). E.g. game 1920x1080 with
                        // stream 1280x720 passes (1280%16=0, 921600 pixels), while stream 1366x768
                        // fails since 1366%16=6.
                        isEnable = gameWidth >= streamWidth && gameHeight >= streamHeight &&
                                (streamWidth % 16 == 0) && (streamWidth * streamHeight <= 2073600);
                        if (!isEnable) {
                            errorMsg = "超分分辨率配置错误:["+gameResStr+"]["+streamResStr+"]不进行超分!!!";
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        isEnable = false;
                        errorMsg = "超分分辨率配置错误:["+gameResStr+"]["+streamResStr+"]不进行超分!!!";
                    }
                }
            }
            if (!isEnable) {
                // Only the supported-but-invalid case is reported here; an unsupported "sre" goes
                // straight to the listener message below.
                GameSdkManager.getInstance().reportDot(6436, errorMsg);
            }
        } else {
            errorMsg = "paas返回不支持/可能是没有配置";
        }

        if (isEnable) {
            // If the service is not registered, nothing is initialised and no error is sent.
            SuperResolutionService superResolutionService = ServiceManager.getService(SuperResolutionService.class);
            if (superResolutionService != null) {
               superResolutionService.init(plugin, mWLCGListener, mLocalSuperResolutionSoInfo, mSelectSuperReslutionDownInfo);
            }
        } else {
            //游戏无超分模型不能进行超分
            JSONObject errorBody = new JSONObject();
            try {
                errorBody.put("enableSuperResolution", 0);
                errorBody.put("msg", errorMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The listener is set a few lines above from the argument, so this is skipped only
            // when a null listener was passed in.
            if (mWLCGListener != null) {
                mWLCGListener.startGameInfo(6449, errorBody.toString());
            }
        }
    }

    @Override
    public SuperReslutionDownInfo getSelectSuperResolutionDownInfo() {
        Log.d(TAG, "getSelectSuperResolutionDownInfo,Step:" + mSuperResolutionStep.name());
        return mSelectSuperReslutionDownInfo;
    }

    @Override
    public void doSuperResolutionResize(boolean isPlaying, OpenSuperResolutionListener listener) {
        Log.d(TAG, "getSuperResolutionInfoResizeString,Step:" + mSuperResolutionStep.name());

        // 0-不支持，1-支持超分
        if (mSupportSre == null) {
            listener.error(-1, "暂不支持启动游戏前调用超分api");
            return;
        }

        if (mSupportSre.intValue() != SuperResolutionResultEnum.SUPPORT.value) {
            // mHasSre tells a server that answered "unsupported" apart from one that sent no "sre"
            // field at all.
            if (mHasSre) {//表明后台是正常返回的
                listener.error(-1, "调度返回不支持超分");
            } else {
                listener.error(-1, "当前paas可能不支持超分，需要更新paas！！！");
            }
            return;
        }
        if (mSelectSuperReslutionDownInfo == null) {
            listener.error(-1, "未筛选到选定的模型");
            return;
        }
        SuperResolutionInfo selectSuperResolutionInfo = mSelectSuperReslutionDownInfo.getSuperResolutionInfo();
        //超分前游戏分辨率
        String gameResolution = selectSuperResolutionInfo.getGameResolution().toLowerCase();
        //超分后视频流分辨率
        String streamResolution = selectSuperResolutionInfo.getStreamResolution().toLowerCase();
        // True when the model changes resolution, e.g. game "1600x900" and stream "1920x1080";
        // this goes to the listener as its own argument, while the JSON flag below carries
        // isPlaying instead.
        boolean isOpenResizeTexture = !TextUtils.equals(gameResolution, streamResolution);
        String[] split = streamResolution.split("x");
        // The stream value must split into exactly two parts, e.g. "1920x1080" gives
        // ["1920","1080"] while "1920" gives one part and is rejected.
        if (split == null || split.length != 2) {
            listener.error(-1, "分辨率格式不对：" + streamResolution);
            // The WLCG listener is told only during play; before play the error callback alone is
            // used.
            if (isPlaying) {
                if (mWLCGListener != null) {
                    mWLCGListener.startGameInfo(6450, "超分分辨率格式不对");
                }
            }
            return;
        }
        try {
            int width = Integer.parseInt(split[0]);
            int height = Integer.parseInt(split[1]);
            // Produces e.g. {"resize_width":1920,"resize_height":1080,"open_resize_texture":true}
            // when called during play.
            JSONObject obj = new JSONObject();
            obj.put("resize_width", width);
            obj.put("resize_height", height);
            obj.put("open_resize_texture", isPlaying);
            listener.succes(isOpenResizeTexture, obj.toString());
        } catch (NumberFormatException exception) {
            exception.printStackTrace();
            listener.error(-1, "分辨率格式不对：" + streamResolution);
            if (isPlaying) {
                if (mWLCGListener != null) {
                    mWLCGListener.startGameInfo(6450, "超分分辨率格式不对");
                }
            }
        } catch (JSONException e) {
            // On this path the listener gets neither the success nor the error callback.
            e.printStackTrace();
        }
    }

    @Override
    public void exitGame() {
        mSuperResolutionSpecEnum = SuperResolutionSpecEnum.NULL;
        mHasSre = false;//后台是否返回sre字段
        mSupportSre = null;//是否支持超分
        mSelectSuperReslutionDownInfo = null;
        this.mWLCGListener = null;
    }

    private boolean checkDir() {
        // Builds "superScript/<tenantKey>/<gameId>/<localKey>/download" and ".../unzip" under the
        // app files directory, creating whichever is missing; the unzip directory is tried only
        // after the download directory exists, and any failure is reported to the listener as
        // -1011 before returning false.
        mSuperResolutionStep = SuperResolutionStep.check_dir;
        boolean downloadDirResult = true;
        // Carries an exception thrown by mkdirs into the report; it stays null when mkdirs just
        // returns false.
        Exception exception = null;
        mSuperResolutionDownloadDir = new File(mContext.getFilesDir(), String.format("superScript/%s/%s/%s/download", mTenantKey, mGameId, mLocalKey));
        if (!mSuperResolutionDownloadDir.exists()) {
            try {
                downloadDirResult = mSuperResolutionDownloadDir.mkdirs();
            } catch (Exception e) {
                exception = e;
                exception.printStackTrace();
                downloadDirResult = false;
            }
        }
        if (downloadDirResult) {
            String unzipDir = String.format("superScript/%s/%s/%s/unzip", mTenantKey, mGameId, mLocalKey);
            mSuperResolutionUnzipDir = new File(mContext.getFilesDir(), unzipDir);
            boolean unzipDirResult = mSuperResolutionUnzipDir.exists();
            if (!unzipDirResult) {
                try {
                    unzipDirResult = mSuperResolutionUnzipDir.mkdirs();
                } catch (Exception e) {
                    exception = e;
                    exception.printStackTrace();
                    unzipDirResult = false;
                }
            }
            if (!unzipDirResult) {
                Log.e(TAG, mSuperResolutionUnzipDir.getAbsolutePath() + "----mkdirs fail");
                JSONObject error = WLCGConfigUtils.genErrorReportMsg(-1011, "创建解压缓存文件夹[" + mSuperResolutionUnzipDir.getAbsolutePath() + "]失败", exception);
                mSuperResolutionListener.onFail(6430, error.toString());
            }
            return unzipDirResult;
        } else {
            Log.e(TAG, mSuperResolutionDownloadDir.getAbsolutePath() + "----mkdirs fail");
            JSONObject error = WLCGConfigUtils.genErrorReportMsg(-1011, "创建下载缓存文件夹[" + mSuperResolutionDownloadDir.getAbsolutePath() + "]失败", exception);
            mSuperResolutionListener.onFail(6430, error.toString());
        }
        return downloadDirResult;
    }

    private void requestConfig(String configUrl) {
        // Issues a GET to the given URL; on failure it retries through mBackUpUrl while
        // mRequestTryAgain allows, then reports 6434.
        GameLog.logDebug();

        HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest().get(configUrl, new ResponseSuccessFulCallback() {
            @Override
            protected void onCallbackSuccess(Call call, String result) {
                long useTime = System.currentTimeMillis()- requestConfigStartTime;
                Log.d(TAG, "requestSRModelInfos success " + useTime);
                // The raw, still encrypted body is handed over before decryption, so onSuccess
                // means only that the HTTP request worked.
                mSuperResolutionListener.onSuccess(result);
                List<SuperResolutionInfo> superResolutionInfoList = genSuperResolutionInfo(result);

                // Parsing and directory failures have already been reported by the helpers, so
                // these branches just stop.
                if (superResolutionInfoList == null || superResolutionInfoList.isEmpty()) {
                    return;
                }  else if (!checkDir()) {
                    return;
                }
                // One party per package: each download arrives once, on success or after its last
                // retry, and the last one to arrive runs this action on its own thread. With three
                // packages, the check starts when the third settles.
                mDownCyclicBarrier = new CyclicBarrier(superResolutionInfoList.size(), new Runnable() {
                    @Override
                    public void run() {
                        long useTime2 = System.currentTimeMillis() - downloadStartTime;

                        Log.d(TAG, "download end " + useTime2);
                        mSuperResolutionStep = SuperResolutionStep.check_download;
                        checkSuperResolutionDownloadModels();
                        mSuperResolutionStep = SuperResolutionStep.end;

                    }
                });
                mSuperResolutionStep = SuperResolutionStep.download;
                downloadStartTime = System.currentTimeMillis();
                // All downloads start at once, each with its own retry counter, so one package's
                // retries do not use up another's.
                for (SuperResolutionInfo superResolutionInfo : superResolutionInfoList) {
                    downloadSuperResolutionFile(superResolutionInfo, new TryAgain(superResolutionInfo.getSuperResolutionName(), 1));
                }
            }

            @Override
            protected void onFail(int code, String result) {
                if (mRequestTryAgain.canTryAgain()) {
                    mRequestTryAgain.doTryAgain();
                    mSuperResolutionStep = SuperResolutionStep.request_backup;
                    requestConfig(mBackUpUrl);
                } else {
                    long useTime = System.currentTimeMillis()- requestConfigStartTime;
                    Log.d(TAG, "requestSRModelInfos fail " + useTime);
                    mSuperResolutionStep = SuperResolutionStep.request_fail;
                    JSONObject error = WLCGConfigUtils.genErrorReportMsg(code, "请求超分配置[" + mConfigSuffix + "]失败", result);
                    mSuperResolutionListener.onFail(6434, error.toString());
                }
            }
        });
    }

    private List<SuperResolutionInfo> genSuperResolutionInfo(String result) {
        // Decrypts the body with the tenant key, reads superInfo[mLocalKey] as a JSON array of
        // models and drops models whose package version differs from the local so version; returns
        // null on decrypt failure, and otherwise a list that may be null or empty.
        mSuperResolutionStep = SuperResolutionStep.decrypt;
        String decryptStr = null;
        Exception exception = null;
        try {
            decryptStr = WLCGENCUtils.decryptByAES(result, mTenantKey, EncryptModeEnum.METHODKEY_AESKEY_MD5, Base64ModeEnum.DECRYPT_DATA_FROM_PAAS);
        } catch (Exception e) {
            e.printStackTrace();
            exception = e;
        }
        GameLog.logDebug();
        if (TextUtils.isEmpty(decryptStr)) {
            // 解密失败
            JSONObject error = WLCGConfigUtils.genErrorReportMsg(-1401, "解密超分配置[" + result + "]失败", exception);
            mSuperResolutionListener.onFail(6430, error.toString());
            return null;
        }
        mSuperResolutionStep = SuperResolutionStep.parse_json;
        List<SuperResolutionInfo> list = null;
        //  格式化json数据并取出superInfo下的可用的超分模型列表为：List<SuperResolutionInfo>
        try {
            JSONObject jsonObject = new JSONObject(decryptStr);
            JSONObject superInfoObj = jsonObject.optJSONObject("superInfo");
            // optJSONObject returns null when "superInfo" is missing, so this line then throws and
            // the catch below leads to the -1400 report.
            String superInfoStr = superInfoObj.optString(mLocalKey);
            if (!TextUtils.isEmpty(superInfoStr)) {
                list = GsonUtils.parseArray(superInfoStr, SuperResolutionInfo.class);
            } else {
                Log.d(TAG, mLocalKey+" SuperInfo is null!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            exception = e;
        }
        if (list == null || list.isEmpty()) {
            JSONObject error = WLCGConfigUtils.genErrorReportMsg(-1400, "超分配置superInfo["+decryptStr+"]不包含["+mLocalKey+"]", exception);
            mSuperResolutionListener.onFail(6430, error.toString());
        } else {
            String codeVersion = mLocalSuperResolutionSoInfo.getVersion();//超分模型的版本号需要相同
            // The iterator's remove is used so mismatched entries can be dropped while looping;
            // every entry can be removed, and the caller then stops on the empty list.
            Iterator<SuperResolutionInfo> iterator = list.iterator();
            while (iterator.hasNext()) {//剔除掉版本号跟本地不一致的超分模型包，暂不支持兼容模式
                SuperResolutionInfo info = iterator.next();
                if (!TextUtils.equals(codeVersion, info.getPackageVer())) {
                    iterator.remove();
                    Log.d(TAG, "超分模型[" + info.getPackageVer() + "]跟超分so[" + codeVersion+"]版本不匹配 ");
                    JSONObject error = WLCGConfigUtils.genErrorReportMsg(-1400, "超分模型[" + GsonUtils.toJSONString(info) + "]跟超分so[" + GsonUtils.toJSONString(mLocalSuperResolutionSoInfo)+"]版本不匹配", exception);
                    GameSdkManager.getInstance().reportDot(6430,error.toString());
                }
            }
        }
        return list;
    }

    private void downloadSuperResolutionFile(SuperResolutionInfo superResolutionInfo, TryAgain tryAgain) {
        // Downloads one package into the download directory; retries reuse the same TryAgain, and
        // only the final success or failure records a result and arrives at the barrier.
        Log.d(TAG, "start downloadSuperResolutionFile " + tryAgain.getCurrentTryCount());
        // mCdnDownUrl holds one %s, which takes the package address. For example, address "a.zip"
        // gives "<dedicatedConfigUrl>/a.zip".
        String url = String.format(mCdnDownUrl, superResolutionInfo.getPackageAddress());
        String taskTag = TASK_TAG_PREFIX + url;
        // postOnMainThread(false) is set, and the await() calls in the callbacks block whichever
        // thread delivers them until every package has settled.
        FileDownload.getInstance().request(taskTag, url)
                .folder(mSuperResolutionDownloadDir.getAbsolutePath())
                .postOnMainThread(false)
                .register(new FileDownloadListener(taskTag) {
                    @Override
                    public void onError(Progress progress) {
                        super.onError(progress);

                        // While retries remain, this failure does not touch the map or the
                        // barrier, so the party count is still right when a retry succeeds.
                        if (tryAgain.canTryAgain()) {
                            tryAgain.doTryAgain();
                            Runnable doTryAgian = new Runnable() {
                                @Override
                                public void run() {
                                    downloadSuperResolutionFile(superResolutionInfo, tryAgain);
                                }
                            };
                            //判断网络连接状态
                            if (WLCGConfigUtils.isNetworkConnected(GameSdkManager.application)) {
                                Log.i(TAG, "will retry download,current retry download count = " + tryAgain.getCurrentTryCount());
                                doTryAgian.run();
                            } else {
                                Log.i(TAG, "network is not connected,will retry download after 3000ms,current retry download count = " + tryAgain.getCurrentTryCount());
                                // 如果当前无网络， 延时3s再重试
                                WLCGConfigUtils.postDelay(doTryAgian, 3000L);
                            }
                            // Returning here keeps a failure that will be retried from counting as
                            // this package's barrier arrival.
                            return;
                        }

                        Log.w(TAG, "stop!already retry download count = " + tryAgain.getCurrentTryCount());
                        // Even a final failure must arrive at the barrier, or the others would
                        // wait forever and the check would never run.
                        mDownloadResultList.put(superResolutionInfo, null);
                        try {
                            mDownCyclicBarrier.await();
                        } catch (BrokenBarrierException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish(File file, Progress progress) {
                        super.onFinish(file, progress);
                        // Only the file is recorded here; its MD5 is checked later in
                        // checkSuperResolutionDownloadModels.
                        mDownloadResultList.put(superResolutionInfo, file);
                        try {
                            mDownCyclicBarrier.await();
                        } catch (BrokenBarrierException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).save().start();
    }

    private void checkSuperResolutionDownloadModels() {
        // Runs only from the barrier action, after every download has written its entry, so the
        // map no longer changes while it is iterated.
        Iterator<Map.Entry<SuperResolutionInfo, File>> iterator = mDownloadResultList.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<SuperResolutionInfo, File> next = iterator.next();
            SuperResolutionInfo key = next.getKey();
            File file = next.getValue();
            if (null != file) {
                String fileMD5 = DirectoryUtils.getFileMD5(file);
                if (!TextUtils.equals(fileMD5, key.getPackageMd5())) {
                    // The mismatched file is deleted while this log message is built, and the
                    // delete result is part of the message.
                    Log.e(TAG, "onFinish check md5 fail：" + "fileMD5=" + fileMD5 + ",infoMD5=" + key.getPackageMd5() + " [" + file.getAbsolutePath() + "]del=" + file.delete());
                    JSONObject error = WLCGConfigUtils.genErrorReportMsg(-1403, "超分模型MD5["+fileMD5+"]校验["+GsonUtils.toJSONString(key)+"]失败", "");
                    GameSdkManager.getInstance().reportDot(6431,error.toString());
                    continue;
                }
                try {
                    // A failed unzip is reported with -1402 and skips just that package; the
                    // others still go on.
                    File unZipSuperResolutionFile = unZipSuperResolutionFile(file, mSuperResolutionUnzipDir, unZipPwd);
                    SuperReslutionDownInfo info = new SuperReslutionDownInfo(key, unZipSuperResolutionFile);
                    mSuperReslutionDownInfoList.add(info);
                } catch (Exception e) {
                    e.printStackTrace();
                    JSONObject error = WLCGConfigUtils.genErrorReportMsg(-1402, "解压超分模型["+GsonUtils.toJSONString(key)+"]失败", e);
                    GameSdkManager.getInstance().reportDot(6431,error.toString());
                }
            } else {
                //下载未成功无缓存文件
                JSONObject error = WLCGConfigUtils.genErrorReportMsg(107, "下载超分模型["+GsonUtils.toJSONString(key)+"]失败", "");
                GameSdkManager.getInstance().reportDot(6431,error.toString());
            }
        }
    }

    /**
     * 解压下载的超分模型文件：zip包解压="超分模型保存路径/zipname"
     *
     * @param zipFile    解压的超分模型文件
     * @param ex_dir     解压后的文件保存目录
     * @param unZipPwd   解压密码
     * @return 解压后的超分模型文件
     */
    private File unZipSuperResolutionFile(File zipFile, File ex_dir, String unZipPwd) throws Exception {
        // Holds the last non-directory entry seen, so for an archive with several files the one
        // listed last is returned, e.g. headers "m/" and "m/a.bin" give ex_dir/m/a.bin.
        File sourceFile = null;
        ZipFile zZipFile = new ZipFile(zipFile);
        try {
            boolean encrypted = zZipFile.isEncrypted();
            if (encrypted) {
                GameLog.logDebug();
                // The password is applied only when the archive reports encryption; plain archives
                // extract without it.
                zZipFile.setPassword(unZipPwd.toCharArray());
            }
            zZipFile.extractAll(ex_dir.getAbsolutePath());
            List<FileHeader> fileHeaderList = zZipFile.getFileHeaders();
            for (FileHeader header : fileHeaderList) {
                if (!header.isDirectory()) {//过滤文件夹
                    Log.d(TAG, "unZip succes:" + header.getFileName());
                    sourceFile = new File(ex_dir, header.getFileName());
                }
            }
        } finally {
            // Closed in finally so the archive is released even when extraction throws.
            zZipFile.close();
        }
        if(null == sourceFile){
            throw new ZipException("解压超分模型文件["+zipFile.getName()+"]失败，未获取到解压后的超分模型文件！！！");
        }
        return sourceFile;
    }

    /**
     * Clears the per-game fields, the step and both result collections; files on disk, directories
     * and the barrier are left as they are.
     */
    public void resetData() {
        mSuperResolutionSpecEnum = SuperResolutionSpecEnum.NULL;
        mHasSre = false;
        mSupportSre = null;
        this.mSelectSuperReslutionDownInfo = null;
        this.mSuperResolutionStep = SuperResolutionStep.pre;
        mDownloadResultList.clear();
        mSuperReslutionDownInfoList.clear();
    }
}
