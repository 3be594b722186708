/*
 * Counts how often game data is sent and received during a session and reports the totals as one
 * SDK-info record under code 6125. onStartGame starts counting afresh and onStartGameScreen starts
 * a 20-second report loop on the main thread. onGameExit stops the loop, sends a final report and
 * clears everything. startGameInfo feeds in the success count that arrives as message 6125.
 */
package com.obrevo.protocol.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obrevo.WLCGReportFactory;
import com.obrevo.entities.PlatFormEnum;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.protocol.GameStartListener;
import com.obrevo.service.GameSdkManager;

/**
 * 周期性的上报一些统计数据
 */
public class ReportStatisticsDataImpl implements GameStartListener {

    private static final String TAG = TAGUtils.buildLogTAG(ReportStatisticsDataImpl.class.getSimpleName());
    private static final int REPORT_SENDDATA = 8736;
    private static final int DELAY_TIME = 1000 * 20;

    private int sendDataToGameCount = 0;//sendDataToGame调用次数
    private int sendDataToGameSuccessCount = 0;//sendDataToGame成功次数
    private int onGameDataCount = 0;//onGameData调用次数

    /**
     * Values from the last sent report, compared against the live counters so an unchanged
     * snapshot is not sent twice.
     */
    private int sendDataToGameCountLast = 0;//上次sendDataToGame调用次数
    private int sendDataToGameSuccessCountLast = 0;//上次sendDataToGame成功次数
    private int onGameDataCountLast = 0;//上次onGameData调用次数


    /**
     * Guards against queuing a second report loop; resetData clears it so the next session's
     * screen start can start the loop again.
     */
    private boolean isStartTimer = false;
    private PlatFormEnum mPlatFormEnum;


    @Override
    public void onStartGame(PlatFormEnum platFormEnum) {
        mPlatFormEnum = platFormEnum;
        resetData();
    }

    @Override
    public boolean startGameInfo(int type, String content) {
        // Returns false until onStartGame has supplied a platform, so success counts arriving
        // before a session starts are not consumed.
        if (mPlatFormEnum == null) {
            Log.e(TAG, "platform is null");
            return false;
        }
        if (type == 6125) {//通知sdk sendDataToGame成功个数
            try {
                // Example: content "9" sets the success count to 10. Unparsable content keeps the
                // previous count but still returns true, marking the message as handled.
                sendDataToGameSuccessCount = Integer.parseInt(content) + 1;//收到的个数+1后才是sendDataToGame成功的次数
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    @Override
    public void sendDataToGame(byte[] data, int count) {
        sendDataToGameCount++;
    }

    @Override
    public void onGameData(byte[] data) {
        onGameDataCount++;
    }

    @Override
    public void onGameExit() {
        // The pending tick is removed first so the loop cannot fire again after the final report
        // and reset.
        mHandler.removeMessages(REPORT_SENDDATA);
        reportStatisticsData();
        resetData();
    }

    @Override
    public void onStartGameScreen() {
        startLoopSendData();
    }

    private void reportStatisticsData() {
        // Example: after a report of 5, 4, 3, a tick with counts still at 5, 4, 3 sends nothing; a
        // change in any one of them sends all three.
        if (sendDataToGameCount == sendDataToGameCountLast && sendDataToGameSuccessCount == sendDataToGameSuccessCountLast//防止重复上报
                && onGameDataCount == onGameDataCountLast) {
            Log.d(TAG, "report count is same ,do not report");
            return;
        }

        sendDataToGameCountLast = sendDataToGameCount;
        sendDataToGameSuccessCountLast = sendDataToGameSuccessCount;
        onGameDataCountLast = onGameDataCount;

        // Produces for example "sdtg:5,sdtgs:4,ogd:3".
        String content = "sdtg:" + sendDataToGameCount + ",sdtgs:" + sendDataToGameSuccessCount + ",ogd:" + onGameDataCount;
        WLCGReportFactory.getInstance().reportSdkInfo(GameSdkManager.application, 6125, content);
    }

    private void startLoopSendData() {
        if (isStartTimer) {
            Log.e(TAG, "already start LoopSendData");
            return;
        }
        Log.d(TAG, " start LoopSendData");
        isStartTimer = true;
        mHandler.sendEmptyMessageDelayed(REPORT_SENDDATA, DELAY_TIME);
    }


    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            // Each handled tick reports and then schedules the next one, so the loop repeats every
            // DELAY_TIME until onGameExit removes the pending message.
            super.dispatchMessage(msg);
            if (msg.what == REPORT_SENDDATA) {
                reportStatisticsData();
                mHandler.sendEmptyMessageDelayed(REPORT_SENDDATA, DELAY_TIME);
            }
        }
    };

    private void resetData() {
        sendDataToGameCount = 0;
        sendDataToGameSuccessCount = 0;
        onGameDataCount = 0;
        sendDataToGameCountLast = 0;
        sendDataToGameSuccessCountLast = 0;
        onGameDataCountLast = 0;
        isStartTimer = false;
    }


}
