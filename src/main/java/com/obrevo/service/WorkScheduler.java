/*
 * Packages work requests into Bundles and posts them as local broadcasts with the action
 * "receiver_action" through LocalBroadcastManager on GameSdkManager.application; the receiver_type
 * code in each bundle tells the receiver what to do. saveHoldSdkDetailInfo turns a user's game
 * metrics into a report entry, adds common parameters from the SdkReporter found in
 * ServiceManager, and hands it off with a 3000 delay under a per-record worker tag. cancelWorker
 * sends the same action with type 304 and only a tag. Broadcast failures are logged, never
 * rethrown.
 */
package com.obrevo.service;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obrevo.entities.GameData;
import com.obrevo.mobile.entity.MyUser;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.protocol.SdkReporter;
import com.eldanex.storage.GsonUtils;
import com.eldanex.storage.StorageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WorkScheduler {

    static final String TAG = TAGUtils.buildLogTAG("WorkUtils");

    private WorkScheduler() {
    }

    /**
     * 类的实例
     */
    private static final class SingletonHolder {
        /**
         * 类的延迟初始化
         */
        private static final WorkScheduler INSTANCE = new WorkScheduler();

        /**
         * 描述：singleton instance not exposed
         */
        private SingletonHolder() {
        }
    }

    /**
     * The holder class is initialised only on the first call, so the instance is created lazily,
     * and the JVM's class initialisation makes that creation happen once.
     */
    public static WorkScheduler getInstance() {
        return WorkScheduler.SingletonHolder.INSTANCE;
    }

    /**
     * GameSdkManager.application must be set before this runs; any exception while building or
     * sending is caught and logged, so callers get no failure signal.
     */
    public static void sendBroadcast2(Bundle bundle) {
        try {
            Intent intent = new Intent("receiver_action");
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(GameSdkManager.application).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "sendBroadcast has exception:" + StorageUtils.getStackFromException(e));
        }
    }

    /**
     * Copies each argument to the fixed extra key the receiver reads. extra_info joins invokeType,
     * a space and the current epoch milliseconds, so two calls with the same invokeType still
     * differ.
     */
    public static Bundle buildWorkerBundle(int sendType, String invokeName, String tenantUrl, String tenantKey,
                                    String periodicMessage, String invokeType, long periodicInvokeTime) {
        Bundle bundle = new Bundle();
        bundle.putInt("receiver_type", sendType);// send type
        bundle.putString("worker_tag", invokeName);// send name
        bundle.putString("report_url", tenantUrl);// send url
        bundle.putString("report_sign_param", tenantKey);// send key
        bundle.putString("report_message", periodicMessage);// send message
        bundle.putString("extra_info", invokeType + " " + System.currentTimeMillis());// send invoke type
        bundle.putLong("worker_delay_time", periodicInvokeTime);// send invoke time
        return bundle;
    }

    /**
     * Only worker_tag is sent with type 304, so the tag must equal the invokeName used when the
     * work was scheduled, such as a record id followed by holdSdkDetailInfoSuffix.
     */
    public static void cancelWorker(String workerTagName) {
        Log.d(TAG, "will cancelWorker " + workerTagName);
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("receiver_type", 304);// send type
            bundle.putString("worker_tag", workerTagName);// send name
            Intent intent = new Intent("receiver_action");
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(GameSdkManager.application).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "sendBroadcast has exception:" + StorageUtils.getStackFromException(e));
        }
    }

    /**
     * Appended to the user's record id to form the worker tag, giving each record one tag for its
     * pending detail report.
     */
    public final static String holdSdkDetailInfoSuffix = "-holdSdkDetailInfo";

    public static void saveHoldSdkDetailInfo(MyUser user, List<GameData> gameDataList) {
        // With no user or no data the method returns early and nothing is broadcast.
        if (user == null) {
            Log.e(TAG, "saveHoldSdkDetailInfo MyUser is null");
            return;
        }
        if (gameDataList == null || gameDataList.isEmpty()) {
            Log.e(TAG, "saveHoldSdkDetailInfo gameDataList is null or empty");
            return;
        }

        Log.d(TAG, "saveHoldSdkDetailInfo--" + gameDataList.size());
        List<HashMap<String, String>> list = new ArrayList<>();
        // param is the single report entry. The reporter maps are merged after rsd and e, so they
        // overwrite those keys if they contain them. Without a registered reporter the entry
        // carries only the fixed fields.
        HashMap<String, String> param = new HashMap<>();
        param.put("rsd", "1");
        param.put("e", "1001");
        SdkReporter reporter = ServiceManager.getService(SdkReporter.class);
        if (reporter != null) {
            param.putAll(reporter.createGameParams(GameSdkManager.application));
            param.putAll(reporter.createIspEntityParams());
            param.putAll(reporter.createDefaultParams(GameSdkManager.application));
        } else {
            Log.e(TAG, "saveHoldSdkDetailInfo: ReportToPaasProtocol is null");
        }
        try {
            // mt and ms are set before the loop so the catch below can overwrite them with WARN
            // and the serialized raw list.
            param.put("mt", "INFO");
            param.put("ms", "info");//前一个是消息分类，后一个是消息体
            List<Map<String, String>> dt = new ArrayList<>();//数据数组子项对象
            // Each GameData becomes one map from short keys to strings. Numeric values are turned
            // into text with + "", and a null object becomes the text "null".
            for (GameData gameData : gameDataList) {
                Map<String, String> actObj = new HashMap<>();
                actObj.put("w", gameData.getBandWidth() + "");//带宽
                actObj.put("f", gameData.getFps() + "");//帧率
                actObj.put("n", gameData.getNetWorkDelay() + "");//延迟
                actObj.put("c", gameData.getCatonTime() + "");//卡顿
                actObj.put("d", gameData.getDropFrames() + "");//丢帧
                actObj.put("t", gameData.getNowTime() + "");//时间
                actObj.put("b", gameData.getBitrate() + "");//视频bit
                actObj.put("e", gameData.getErrorMsg() + "");//error信息
                actObj.put("sf", gameData.getServerFps() + "");//serverfps
                actObj.put("act", gameData.getAudioCatonTime() + "");//音频卡顿
                actObj.put("dt", gameData.getDecodecTime() + "");//解码耗时
                actObj.put("plr", gameData.getPacketLossRate() + "");//丢包率
                actObj.put("plc", gameData.getPacketLossCont() + "");//丢包数
                actObj.put("plt", gameData.getPacketLossTime() + "");//丢包次数
                actObj.put("df", gameData.getDecodeFps() + "");//解码帧率
                actObj.put("rf", gameData.getRenderFps() + "");//渲染帧率
                actObj.put("nudp", gameData.getNetWorkDelayUDP() + "");//UDP延迟
                actObj.put("aul", gameData.getAudioLost() + "");//音频丢包
                actObj.put("actl", gameData.getAudioCatonList());//音频卡顿列表
                actObj.put("vctl", gameData.getCatonTimeList());//视频卡顿列表
                actObj.put("pln", gameData.getPacketLoss() + "");//丢包数
                actObj.put("pt", gameData.getPacketTime() + "");//包时间
                actObj.put("ptl", gameData.getPacketTotal() + "");//总包数
                actObj.put("ran", gameData.getReceiveAudioNum() + "");//已接收待处理的音频数量
                actObj.put("pan", gameData.getPlayAudioNum() + "");//已经播放的音频数量
                actObj.put("csb", gameData.getCurrentSetBitrate() + "");//当前业务设置的码率
                actObj.put("csf", gameData.getCurrentSetFps() + "");//当前业务设置的帧率
                dt.add(actObj);
            }

            // dt is serialized on its own, so the final payload is a JSON list whose dt value is
            // itself a JSON string.
            param.put("dt", GsonUtils.toJSONString(dt));//数据对象数组
        } catch (Exception e) {
            e.printStackTrace();
            param.put("mt", "WARN");
            param.put("ms", GsonUtils.toJSONString(gameDataList));
        }
        list.add(param);
        String tenantUrl = GameSdkManager.paasCollectUrl + "/collect/mb/producer";
        String tenantKey = user.getTenantKey();
        // The list always holds exactly one entry, param.
        String periodicMessage = GsonUtils.toJSONString(list);
        String invokeName = user.getRecordId() + holdSdkDetailInfoSuffix;
        String invokeTag = "Temporary Cache sdkDetailInfo" + gameDataList.size();
        long periodicInvokeTime = 3000;
        // 288 is the type code used here for delayed sending; the worker receives the whole
        // serialized list as report_message and the tenant key as report_sign_param.
        Bundle workerBundle = buildWorkerBundle(288, invokeName, tenantUrl,
                tenantKey, periodicMessage, invokeTag, periodicInvokeTime);
        // The unique name is a constant without the record id, so every call carries the same
        // unique name together with the replace policy.
        workerBundle.putString("unique_worker_name", "holdSdkDetailInfo");
        workerBundle.putString("unique_worker_type", "replace");
        sendBroadcast2(workerBundle);
    }
}
