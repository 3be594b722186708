/*
 * Listens for connectivity-change broadcasts, records the current network type in the static
 * networkStatus, and resumes parked requests when the device moves onto Wi-Fi from another state.
 * RequestQueue instances register through addReqQueue and removeReqQueue into a synchronized set
 * that the receiver walks on each Wi-Fi transition. For every registered queue whose options
 * enable autoResume, each request in its autoResumeList is resumed while that list's lock is held,
 * the same lock Request.finish takes when it parks a paused request there.
 */
package com.taobao.downloader.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taobao.downloader.util.Logger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ReqQueueReceiver extends BroadcastReceiver {
    private static final String                 TAG             = "ReqQueueReceiver";
    private static final Set<RequestQueue>      pendingQueues   = Collections.synchronizedSet(new HashSet<RequestQueue>());
    /**
     * Volatile so every thread sees the latest value; it stays NONE until the first connectivity
     * broadcast is handled.
     */
    public volatile static Request.Network      networkStatus   = Request.Network.NONE;

    public static void addReqQueue(RequestQueue pendingQueue) {
        // add returns false when the queue is already registered, so only a new registration is
        // logged.
        if (pendingQueues.add(pendingQueue)) {
            if (Logger.isEnabled(1)) {
                Logger.info(TAG, "addReqQueue", String.valueOf(pendingQueue.queueId));
            }
        }
    }

    public static void removeReqQueue(RequestQueue pendingQueue) {
        if (pendingQueues.remove(pendingQueue)) {
            if (Logger.isEnabled(1)) {
                Logger.info(TAG, "removeReqQueue", String.valueOf(pendingQueue.queueId));
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // The previous value is captured before being overwritten so that only a change counts:
        // MOBILE to WIFI triggers resuming, while WIFI to WIFI does not.
        Request.Network curStatus = networkStatus;
        // No active network, or one that is not available, gives NONE; any available type other
        // than Wi-Fi is treated as MOBILE.
        if (ni != null && ni.isAvailable()) {
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
                networkStatus = Request.Network.WIFI;
            } else {
                networkStatus = Request.Network.MOBILE;
            }
        } else {
            networkStatus = Request.Network.NONE;
        }

        if (Logger.isEnabled(1)) {
            Logger.info(TAG, "updateNetworkStatus", null, "cur", curStatus, "new", networkStatus);
        }

        // 当前网络环境为WIFI并且先前的的网络不是WIFI，则尝试启动网络条件限制的请求
        if (networkStatus == Request.Network.WIFI && networkStatus != curStatus) {
            if (Logger.isEnabled(1)) {
                Logger.info(TAG, "updateNetworkStatus", null, "retry auto resume all (network limit) request in requestQueue.size", pendingQueues.size());
            }

            // Iterates over an array copy so the set is not locked while requests resume, and
            // concurrent add or remove calls cannot disturb the loop.
            for (RequestQueue pendingQueue : pendingQueues.toArray(new RequestQueue[0])) {
                if (pendingQueue.options.autoResume) {
                    synchronized (pendingQueue.autoResumeList) {
                        if (pendingQueue.autoResumeList.size() > 0) {
                            if (Logger.isEnabled(1)) {
                                Logger.info("RequestQueue", "autoResumeLimitReqs", String.valueOf(pendingQueue.queueId),
                                        "auto resume all (network limit) request.size", pendingQueue.autoResumeList.size());
                            }
                            for (Request request : pendingQueue.autoResumeList) {
                                request.resume();
                            }
                        }
                    }
                }
            }
        }
    }
}
