/*
 * Assembles telemetry records and posts them as signed JSON to a collection service: single coded
 * events with a severity level, per-sample stream statistics, and speed-test results. Each report
 * merges three parameter maps: session and user fields from createGameParams, ISP fields, and
 * device and app fields. The body is then sent with a "sign" header that obtain_MD5 builds from
 * the tenant key. createGameParams must run before the sign is made, because it stores the tenant
 * key and record id read afterwards. A failed post marks the same map with "rsd"="1" and hands the
 * URL, tenant key and body to WorkScheduler for a later retry.
 */
package com.obrevo.protocol.impl;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obrevo.entities.BandWidthEntity;
import com.obrevo.entities.Base64ModeEnum;
import com.obrevo.entities.EncryptModeEnum;
import com.obrevo.entities.GameData;
import com.obrevo.entities.NetworkTypeEnum;
import com.obrevo.entities.PassUrlEnum;
import com.obrevo.entities.WLCGGameConstants;
import com.obrevo.game.log.GameLog;
import com.obrevo.mobile.entity.MyUser;
import com.obrevo.mobile.entity.SRCpuEnum;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.protocol.CpuModelProvider;
import com.obrevo.protocol.SdkReporter;
import com.obrevo.service.ServiceManager;
import com.obrevo.service.GameSdkManager;
import com.obrevo.service.WorkScheduler;
import com.obrevo.utils.WLCGConfigUtils;
import com.obrevo.utils.WLCGENCUtils;
import com.obrevo.utils.WLCGMD5Utils;
import com.eldanex.storage.GsonUtils;
import com.sytarix.http.HttpRequestFactory;
import com.sytarix.http.ResponseSuccessFulCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ReportToPaasImpl implements SdkReporter {

    /**
     * Selects a debug-only collection URL in getReportUrl; the NULL default leaves the configured
     * URL in use.
     */
    private PassUrlEnum mPassUrlEnum = PassUrlEnum.NULL;
    /**
     * Loaded lazily by the first createGameParams call and reused after that, so only the first
     * caller's context initializes its shared preferences.
     */
    private MyUser mMyUser;
    private static final String TAG = TAGUtils.buildLogTAG(ReportToPaasImpl.class.getSimpleName());
    /**
     * Record id and tenant key from the most recent createGameParams call. The tenant key feeds
     * the sign and the retry data; the record id feeds the log labels and the detail-worker name.
     */
    private String mRecordId;
    private String mTenantkey;
    /**
     * Starts as CONNECTED; its reportValue becomes the "nc" field of every default parameter set.
     */
    private NetworkTypeEnum mNetworkTypeEnum = NetworkTypeEnum.CONNECTED;


    @Override
    public void reportSdkInfo(Context context, int errorCode, String info) {
        List<Object> list = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        // "e" carries the code itself; none of the merged maps below uses that key, so it survives
        // the putAll calls.
        params.put("e", String.valueOf(errorCode));

        HashMap<String, String> gameParams = createGameParams(context);
        params.putAll(gameParams);

        HashMap<String, String> ispParams = createIspEntityParams();
        params.putAll(ispParams);

        HashMap<String, String> defaultParams = createDefaultParams(context);
        params.putAll(defaultParams);

        // Branches are tested in order, so a code matched by both the error and the info checks is
        // reported as ERROR. Example: 6102 falls in the 6100–6104 range and becomes ERROR, 6125
        // becomes INFO, and a code matched by no check ends as WARN.
        if (errorCode == 6041 || errorCode == 6043 || errorCode == 6068 || errorCode == 6075
                || errorCode == 6076 || errorCode == 1080 || errorCode == 1090 || errorCode == 1110 || errorCode == 1111 || errorCode == 1112 || errorCode == 1113
                || errorCode == 1040 || errorCode == 1080 || errorCode == 1050 || errorCode == 1011 || errorCode == 1012 || errorCode == 1013
                || errorCode == 1017 || errorCode == 1018 || errorCode == 1100 || errorCode == 1030
                || errorCode == 6096 || errorCode == 6095 || errorCode == 6098 || errorCode == 6097
                || (errorCode >= 6100 && errorCode <= 6104)
                || errorCode == 7103 || errorCode == 7104
                || errorCode == 7000 || errorCode == 7012
                || errorCode == 6115 || errorCode == 6116
                || errorCode == 6017 || errorCode == 6018
                || (WLCGGameConstants.isErrorReportCode(errorCode))) {
            params.put("mt", "ERROR");
            params.put("ms", info);
        } else if (errorCode == 6111 || errorCode == 6112 || errorCode == 6117 || errorCode == 6042 || errorCode == 6080 || errorCode == 6082 || errorCode == 6090 || errorCode == 6094
                || errorCode == 6118 || errorCode == 6124 || errorCode == 6123 || errorCode == 6125
                || (WLCGGameConstants.isInfoReportCode(errorCode))) {
            params.put("mt", "INFO");
            params.put("ms", info);
        } else if (WLCGGameConstants.isWarnReportCode(errorCode)) {
            params.put("mt", "WARN");
            params.put("ms", info);
        } else if (errorCode == 6038) {
            params.put("mt", "INFO");
            params.put("ms", "startgametime");
            params.put("st", info);
        } else {//默认WARN
            params.put("mt", "WARN");
            params.put("ms", info);
        }


        // The collector receives a JSON array, here holding one object.
        list.add(params);

        String url = getReportUrl() + "/collect/mb/producer";
        String param2 = mTenantkey;
        String info2 = GsonUtils.toJSONString(list);
        // mTenantkey was refreshed by createGameParams above, so the sign uses the tenant of this
        // report.
        String md5 = obtain_MD5(param2);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("sign", md5);
        HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest().postJsonWithHeaders(url, info2, headers, new ResponseSuccessFulCallback() {
            @Override
            protected void onCallbackSuccess(Call call, String response) {
            }

            @Override
            protected void onFail(int responseCode, String errorMessage) {
                String url2 = "来自sdkInfo " + errorCode + " " + mRecordId;
                Log.e(TAG, url2 + "------- sendStartGameErrorToServer error ------- " + responseCode);
                // The captured map is changed and serialized again, so the retry body is the
                // original record plus "rsd":"1".
                params.put("rsd", "1");
                List<Object> list = new ArrayList<>();
                list.add(params);
                Bundle dataToBundle = WorkScheduler.getInstance().buildWorkerBundle(272, "sdkInfo"
                        , url, param2, GsonUtils.toJSONString(list), url2, 0L);
                WorkScheduler.getInstance().sendBroadcast2(dataToBundle);
            }
        });
    }

    @Override
    public void reportSdkDetailInfo(Context context, List<GameData> gameDataList) {
        // Null or empty input sends nothing and leaves any pending hold worker in place.
        if (gameDataList == null || gameDataList.isEmpty()) {
            Log.e(TAG, "reportSdkDetailInfo gameDataList is null or empty!!!");
            return;
        }
        List<Object> list = new ArrayList<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("e", "1001");

        HashMap<String, String> gameParams = createGameParams(context);
        params.putAll(gameParams);

        HashMap<String, String> ispParams = createIspEntityParams();
        params.putAll(ispParams);

        HashMap<String, String> defaultParams = createDefaultParams(context);
        params.putAll(defaultParams);

        // Uses the record id just set by createGameParams, so the cancelled worker name matches
        // the current record.
        WorkScheduler.getInstance().cancelWorker(mRecordId + "-holdSdkDetailInfo");
        try {
            params.put("mt", "INFO");
            params.put("ms", "info");
            List<Map<String, String>> list1 = new ArrayList<>();

            // Each sample becomes one map of short keys. Values are turned to text by string
            // concatenation, so a null getter result is stored as "null". The two caton lists are
            // stored as returned.
            for (GameData gameData : gameDataList) {
                HashMap<String, String> stringHashMap = new HashMap<>();
                stringHashMap.put("w", gameData.getBandWidth() + "");
                stringHashMap.put("f", gameData.getFps() + "");
                stringHashMap.put("n", gameData.getNetWorkDelay() + "");
                stringHashMap.put("c", gameData.getCatonTime() + "");
                stringHashMap.put("d", gameData.getDropFrames() + "");
                stringHashMap.put("t", gameData.getNowTime() + "");
                stringHashMap.put("b", gameData.getBitrate() + "");
                stringHashMap.put("e", gameData.getErrorMsg() + "");
                stringHashMap.put("sf", gameData.getServerFps() + "");
                stringHashMap.put("act", gameData.getAudioCatonTime() + "");
                stringHashMap.put("dt", gameData.getDecodecTime() + "");
                stringHashMap.put("plr", gameData.getPacketLossRate() + "");
                stringHashMap.put("plc", gameData.getPacketLossCont() + "");
                stringHashMap.put("plt", gameData.getPacketLossTime() + "");
                stringHashMap.put("df", gameData.getDecodeFps() + "");
                stringHashMap.put("rf", gameData.getRenderFps() + "");
                stringHashMap.put("nudp", gameData.getNetWorkDelayUDP() + "");
                stringHashMap.put("aul", gameData.getAudioLost() + "");
                stringHashMap.put("actl", gameData.getAudioCatonList());
                stringHashMap.put("vctl", gameData.getCatonTimeList());
                stringHashMap.put("pln", gameData.getPacketLoss() + "");//丢包list

                stringHashMap.put("pt", gameData.getPacketTime() + "");//收包时间
                stringHashMap.put("ptl", gameData.getPacketTotal() + "");//包的总量

                stringHashMap.put("ran", gameData.getReceiveAudioNum() + "");
                stringHashMap.put("pan", gameData.getPlayAudioNum() + "");
                stringHashMap.put("csb", gameData.getCurrentSetBitrate() + "");//当前设置的码率
                stringHashMap.put("csf", gameData.getCurrentSetFps() + "");

                stringHashMap.put("sat", gameData.getSrAvgTime() + "");
                stringHashMap.put("smt", gameData.getSrMaxTime() + "");
                stringHashMap.put("j", gameData.getJank() + "");
                stringHashMap.put("bj", gameData.getBigJank() + "");

                stringHashMap.put("cf", gameData.getCurrentflow() + "");
                stringHashMap.put("tf", gameData.getTotalflow() + "");

                list1.add(stringHashMap);
            }
            // The sample list is nested as a JSON string inside "dt" rather than as a JSON array.
            params.put("dt", GsonUtils.toJSONString(list1));
        } catch (Exception e) {
            e.printStackTrace();
            // If building any sample throws, the record is downgraded to WARN and carries the
            // whole list serialized in "ms"; "dt" is then not set.
            params.put("mt", "WARN");
            params.put("ms", GsonUtils.toJSONString(gameDataList));
        }


        list.add(params);

        String url = getReportUrl() + "/collect/mb/producer";

        String param2 = mTenantkey;
        String info2 = GsonUtils.toJSONString(list);
        String md5 = obtain_MD5(param2);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("sign", md5);
        HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest().postJsonWithHeaders(url, info2, headers, new ResponseSuccessFulCallback() {
            @Override
            protected void onCallbackSuccess(Call call, String response) {
            }

            @Override
            protected void onFail(int responseCode, String errorMessage) {
                String url2 = "来自sdkDetailInfo" + mRecordId;
                Log.e(TAG, url2 + "------- sendStartGameErrorToServer error ------- ");
                params.put("rsd", "1");
                List<Object> list = new ArrayList<>();
                list.add(params);
                Bundle dataToBundle = WorkScheduler.getInstance().buildWorkerBundle(272, "sdkDetailInfo"
                        , url, param2, GsonUtils.toJSONString(list), url2, 0L);
                WorkScheduler.getInstance().sendBroadcast2(dataToBundle);
            }
        });
    }

    @Override
    public void reportPingResult(Context context, String uuId, BandWidthEntity bandWidth, List pingList) {
        // Values are Objects here, so "dt" serializes the ping list as a nested array. bandWidth
        // must be non-null because its getters are called directly.
        HashMap<String, Object> params = new HashMap<>();
        params.put("ts", getCurrentTimes());
        params.put("uuid", uuId);
        params.put("bw", bandWidth.getBandWidth());
        params.put("cts", bandWidth.getConsumeTime());
        params.put("dt", pingList);
        params.put("f", "");

        HashMap<String, String> gameParams = createGameParams(context);
        params.putAll(gameParams);

        HashMap<String, String> ispParams = createIspEntityParams();
        params.putAll(ispParams);

        HashMap<String, String> defaultParams = createDefaultParams(context);
        // The default parameters include their own "ts", which replaces the numeric timestamp put
        // above with its string form.
        params.putAll(defaultParams);


        String url = getReportUrl() + "/collect/mb/test_speed";
        String param2 = mTenantkey;
        // Unlike the event reports, this endpoint gets a single JSON object, not an array.
        String info2 = GsonUtils.toJSONString(params);
        String md5 = obtain_MD5(param2);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("sign", md5);
        HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest().postJsonWithHeaders(url, info2, headers, new ResponseSuccessFulCallback() {
            @Override
            protected void onCallbackSuccess(Call call, String response) {
            }

            @Override
            protected void onFail(int responseCode, String errorMessage) {
                Log.e(TAG, "------- sendPingResultToServer error ------- " + responseCode);
                params.put("rsd", "1");
                Bundle dataToBundle = WorkScheduler.getInstance().buildWorkerBundle(272, "pingResultWorker"
                        , url, param2, GsonUtils.toJSONString(params), "测速上报失败时的重试", 0L);
                WorkScheduler.getInstance().sendBroadcast2(dataToBundle);
            }
        });
    }

    @Override
    public void resetData() {

    }

    @Override
    public void setNetworkTypeEnum(NetworkTypeEnum networkTypeEnum) {
        mNetworkTypeEnum = networkTypeEnum;
    }

    @Override
    public NetworkTypeEnum getNetworkTypeEnum() {
        // A null passed to setNetworkTypeEnum is reported as NOT_CONNECTED, so createDefaultParams
        // can still read reportValue.
        NetworkTypeEnum networkTypeEnum = mNetworkTypeEnum;
        if (networkTypeEnum == null) {
            Log.e(TAG, "getNetworkTypeEnum: mNetworkTypeEnum is null use" + NetworkTypeEnum.NOT_CONNECTED.toString());
            networkTypeEnum = NetworkTypeEnum.NOT_CONNECTED;
        }
        return networkTypeEnum;
    }

    private long getCurrentTimes() {
        return System.currentTimeMillis();
    }

    /**
     * 生成上报请求头中的sign签名
     */
    public String obtain_MD5(String param2) {
        // The same millisecond time T goes into the encrypted input and is appended in plain
        // digits after the MD5 hex. The sign therefore has the form MD5(AES(tenant + T + fixed
        // string) + fixed suffix) followed by T.
        long currentTimes = getCurrentTimes();
        String times = String.valueOf(currentTimes);
        String md5 = null;
        try {
            md5 = WLCGENCUtils.encryptByAES(param2 + times + "PAAS_SIGN_KEY_PLACEHOLDER", null, EncryptModeEnum.ONLY_AESKEY, Base64ModeEnum.SEND_PARAMS_TO_PAAS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String errorMd5 = md5 + "PAAS_SIGN_KEY_PLACEHOLDER" + "ExampleCo";
        String md5Encode = WLCGMD5Utils.encode(errorMd5) + times;
        return md5Encode;
    }

    @Override
    public HashMap<String, String> createGameParams(Context context) {
        if (mMyUser == null) {
            mMyUser = MyUser.getInstances();
            mMyUser.initSharedPreferences(context);
        }
        String uuid = mMyUser.getUuId();
        String tenantkey = mMyUser.getTenantKey();
        String instanceId = mMyUser.getInstanceId();
        String gameId = mMyUser.getGameId();
        String nodeId = mMyUser.getNodeId();
        String userId = mMyUser.getUserId();
        String recordId = mMyUser.getRecordId();
        // Codec type 18 maps to H264 and every other value to H265; connect type 0 maps to TCP and
        // any other value to UDP.
        String codecType = (mMyUser.getCodecType() == 18) ? "H264" : "H265";
        String connectType = (mMyUser.getConnectType() == 0) ? "TCP" : "UDP";
        String gsExt = mMyUser.getExtInfo();
        String serverInfo = mMyUser.getGsId();
        String mServerLocation = mMyUser.getServerLocation();

        // An empty server location is sent as "-".
        if (TextUtils.isEmpty(mServerLocation)) {
            mServerLocation = "-";
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("h", GameSdkManager.deviceId);
        params.put("d", uuid);
        params.put("t", tenantkey);
        params.put("i", instanceId);
        params.put("g", gameId);
        params.put("n", nodeId);
        params.put("u", userId);
        params.put("r", recordId);
        params.put("cot", codecType);
        params.put("cnt", connectType);
        params.put("ext", gsExt);
        params.put("gsd", serverInfo);
        params.put("ra", "0x0");

        params.put("mr", mServerLocation);

        // Cached for the sign and retry paths; every report method calls this before reading them.
        mRecordId = recordId;
        mTenantkey = tenantkey;

        new StringBuilder("createGameParams: ").append(GsonUtils.toJSONString(params));
        GameLog.isDebug();

        return params;
    }

    @Override
    public HashMap<String, String> createIspEntityParams() {
        HashMap<String, String> params = new HashMap<>();

        // Without an ISP entity the map is empty and the four ISP keys are absent from the record.
        if (GameSdkManager.ispEntity != null) {
            params.put("ct", GameSdkManager.ispEntity.getCity());
            params.put("rg", GameSdkManager.ispEntity.getRegion());
            params.put("is", GameSdkManager.ispEntity.getSelectType());
            params.put("ge", GameSdkManager.ispEntity.getType() + "_" + GameSdkManager.ispEntity.getOther());
        }
        return params;
    }

    @Override
    public HashMap<String, String> createDefaultParams(Context context) {
        HashMap<String, String> params = new HashMap<>();

        // Falls back to a fixed SDK version string when no game adapter is set.
        params.put("v", GameSdkManager.getInstance().gameAdapter != null ? GameSdkManager.getInstance().gameAdapter.getSDKVersion() : "V4.6.0_240319_26.1.0");
        params.put("c", WLCGConfigUtils.getVersionCode(context));
        params.put("o", WLCGConfigUtils.getOperator(context));

        params.put("nc", String.valueOf(getNetworkTypeEnum().reportValue));
        params.put("apkv", WLCGConfigUtils.getVersion(context));
        params.put("apkn", WLCGConfigUtils.getPackageName(context));
        params.put("b", Build.BRAND);
        params.put("m", Build.MODEL);
        params.put("av", Build.VERSION.RELEASE);
        params.put("hw", getReportHardWare());//hardware
        params.put("os", "ANDROID");
        GameSdkManager gameSdkManager = GameSdkManager.getInstance();
        // Read from shared preferences until a non-empty value is cached; an empty stored value
        // makes the lookup repeat on each call. Uses the application context, not the one passed
        // in.
        if (TextUtils.isEmpty(gameSdkManager.cachedDeviceId)) {
            gameSdkManager.cachedDeviceId = GameSdkManager.application.getSharedPreferences("wl_hotfix_sdk", 0).getString("app_device_id", "");
        }
        params.put("did", gameSdkManager.cachedDeviceId);
        params.put("s", "xxx");
        params.put("ts", String.valueOf(getCurrentTimes()));

        return params;
    }

    private String getReportUrl() {
        // Only debug SDK builds may redirect reports, and then only for the three listed enum
        // cases; everything else uses GameSdkManager.paasCollectUrl.
        if (WLCGConfigUtils.isDebugSdk()) {
            if (mPassUrlEnum != null) {
                switch (mPassUrlEnum) {
                    case DEV:
                    case MIHOYO_ONLINE:
                    case JINSHAN_ONLINE:
                        return mPassUrlEnum.url;
                }
            }
        }
        return GameSdkManager.paasCollectUrl;
    }

    private String reportHardWare;//第一次获取之后就缓存在这里

    public String getReportHardWare() {
        // Computed on the first call and cached. A hardware string starting with "qcom" is
        // replaced by the provider's CPU type, unless the provider is missing or reports
        // SRCpuEnum.other.
        if (TextUtils.isEmpty(reportHardWare)) {
            String hardware2 = Build.HARDWARE;
            if (!TextUtils.isEmpty(hardware2)) {
                if (hardware2.startsWith("qcom")) {
                    CpuModelProvider cpuModelProvider = ServiceManager.getService(CpuModelProvider.class);
                    if (cpuModelProvider != null) {
                        SRCpuEnum cpuModel = cpuModelProvider.getCpuModel();
                        if (cpuModel != SRCpuEnum.other) {
                            reportHardWare = cpuModel.cpuType;
                        } else {
                            reportHardWare = hardware2;
                        }
                    } else {
                        reportHardWare = hardware2;
                    }
                } else {
                    reportHardWare = hardware2;
                }
            } else {
                // A fixed message is stored when Build.HARDWARE is empty, so the "hw" field still
                // carries text.
                reportHardWare = "can get cpu info(Build.HARDWARE is null)";
            }
        }
        return reportHardWare;
    }
}
