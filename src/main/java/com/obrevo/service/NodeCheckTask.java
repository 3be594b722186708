/*
 * Runs as a delayed main-thread task: if the network is connected and the node configuration is
 * neither parsed nor being fetched, it starts a non-broadband node-list request.
 */
package com.obrevo.service;

import com.obrevo.utils.WLCGConfigUtils;

public class NodeCheckTask implements Runnable {
    final GameSdkManager manager;

    public NodeCheckTask(GameSdkManager gameSdkManager) {
        manager = gameSdkManager;
    }

    @Override
    public void run() {
        if (WLCGConfigUtils.isNetworkConnected(GameSdkManager.application)) {
            if (!manager.isInit && !manager.nodeRequesting) {
                manager.requestNodeList(false);
            }

        }
    }
}
