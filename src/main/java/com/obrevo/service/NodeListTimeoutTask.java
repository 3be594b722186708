/*
 * Ends the 6-second wait that getNodeList starts. If the node configuration is ready, it hands the
 * original listener to pingNodes. Otherwise it clears nodeListRequesting and fails the listener
 * using the stored node error.
 */
package com.obrevo.service;

import android.util.Log;

import com.obrevo.game.callback.ResutCallBackListener;
import com.obrevo.mobile.utils.StringUtils;

/**
 * 节点拉取等待结束：已初始化则继续测速，否则回调失败
 */
class NodeListTimeoutTask implements Runnable {
    final GameSdkManager manager;
    final ResutCallBackListener listener;

    NodeListTimeoutTask(GameSdkManager gameSdkManager, ResutCallBackListener pingCallBack1) {
        manager = gameSdkManager;
        listener = pingCallBack1;
    }

    @Override
    public void run() {
        if (!manager.isInit) {
            manager.nodeListRequesting = false;
            int errorcode = 6116;
            // An error text containing 时间 selects 6115, anything else 6116. nodeError is cleared
            // afterwards so the next timeout does not repeat an old message.
            if (StringUtils.isNotEmpty(manager.nodeError) && manager.nodeError.contains("时间")) {
                errorcode = 6115;
            }

            listener.error(errorcode, StringUtils.isNotEmpty(manager.nodeError) ? "初始化失败，" + manager.nodeError : "初始化失败，未拿到节点信息，请重新初始化");
            com.obrevo.WLCGReportFactory.getInstance();
            com.obrevo.WLCGReportFactory.reportSdkInfoBeforeStartGame(GameSdkManager.application, errorcode, "拉取节点失败--->>" + manager.nodeError);
            manager.nodeError = "";
        } else {
            Log.e("node ping ----》》》", " start  initing... postDelayed");
            manager.pingNodes(this.listener);
        }

    }
}
