/*
 * Measures latency to candidate server lines and bandwidth in parallel, then reports the fastest
 * line per group to a listener on the main thread. measure groups the parsed lines and picks up to
 * two per group. It starts one PingRunnable per pick plus one BandwidthRunnable on a cached pool.
 * Every worker waits on a CyclicBarrier sized picks plus one; when the last one arrives,
 * measureNetworkEnd runs and isPinging returns to false. Ping results collect in endPingEntities
 * under its own lock, and bandwidth in mBandWidthEntity.
 */
package com.obrevo.protocol.impl;

import android.util.Log;

import com.obrevo.entities.BandWidthEntity;
import com.obrevo.entities.NodesResult;
import com.obrevo.entities.ServerLineEntity;
import com.obrevo.entities.ServerLineResult;
import com.obrevo.game.log.GameLog;
import com.obrevo.game.callback.ResutCallBackListener;
import com.obrevo.mobile.utils.StringUtils;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.mobile.view.MyLog;
import com.obrevo.protocol.BandWidthProtocol;
import com.obrevo.protocol.NetworkMeasurer;
import com.obrevo.service.GameSdkManager;
import com.obrevo.service.ServiceManager;
import com.obrevo.utils.WLCGConfigUtils;
import com.obrevo.utils.WLCGMD5Utils;
import com.eldanex.storage.GsonUtils;
import com.eldanex.storage.StorageUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MeasureNetworkSpeedImpl implements NetworkMeasurer {
    private static final String TAG = TAGUtils.buildLogTAG("MeasureNetworkImpl");
    /**
     * Replaced on each measure call; the end step reports to the listener that was set last.
     */
    private ResutCallBackListener mListener;

    private BandWidthEntity mBandWidthEntity;
    private ExecutorService mExecutorService;
    private long startPingTime = 0;
    /**
     * True from the start of a measurement until the barrier action finishes. It is volatile
     * because pool threads write it while callers read it.
     */
    private volatile boolean isPinging = false;
    /**
     * Results keyed by group, filled concurrently by the ping workers and cleared at the start of
     * each measure.
     */
    private Map<String, List<ServerLineEntity>> endPingEntities;
    private CyclicBarrier mPingCyclicBarrier;

    /**
     * The pool is created once and reused. If nodeInfo yields no usable line, the listener gets
     * error 6018 at once and nothing starts.
     */
    @Override
    public void measure(String nodeInfo, ResutCallBackListener listener) {
        if (mExecutorService == null) {
            mExecutorService = Executors.newCachedThreadPool();
        }
        Map<String, List<ServerLineEntity>> pingEntitysMap = assortPingEntitys(GsonUtils.parseArray(nodeInfo, ServerLineEntity.class));
        if (pingEntitysMap == null || pingEntitysMap.isEmpty()) {
            listener.error(6018, "没有可用测速节点");
            return;
        }

        mListener = listener;

        if (endPingEntities == null)
            endPingEntities = new HashMap<>();
        else
            endPingEntities.clear();

        isPinging = true;
        startPingTime = System.currentTimeMillis();
        //每组运营商选两个进行测速
        List<ServerLineEntity> limitComparePingEntityList = new ArrayList<>();
        for (Map.Entry<String, List<ServerLineEntity>> entry : pingEntitysMap.entrySet()) {
            List<ServerLineEntity> group = entry.getValue();
            // Groups of more than two are shuffled in place and their first two lines taken, so
            // the probed lines vary between calls. A group of five yields two; a group of one
            // yields one.
            if (group.size() > 2) {
                Collections.shuffle(group);
                limitComparePingEntityList.add(group.get(0));
                limitComparePingEntityList.add(group.get(1));
            } else {
                limitComparePingEntityList.addAll(group);
            }
        }
        Log.d(TAG, "will pingList size=" + limitComparePingEntityList.size());
        // The extra party is BandwidthRunnable. The barrier action runs on the last thread to
        // arrive, after every ping and the bandwidth lookup have stored their results.
        mPingCyclicBarrier = new CyclicBarrier(limitComparePingEntityList.size() + 1, new Runnable() {
            @Override
            public void run() {
                measureNetworkEnd();
                isPinging = false;
            }
        });


        for (ServerLineEntity pingEntity : limitComparePingEntityList) {
            mExecutorService.execute(new PingRunnable(genAssortKey(pingEntity), pingEntity));
        }
        mExecutorService.execute(new BandwidthRunnable());
    }

    @Override
    public boolean isMeasureNetworkIng() {
        return isPinging;
    }

    /**
     * Runs once per measurement as the barrier action. It rewrites each line address to its
     * 16-character MD5 prefix and stores all lines in GameSdkManager.serverLines. It then sorts
     * each group by ascending ping, so element 0 is the fastest line. The listener gets error 6017
     * or a NodesResult, both on the main thread.
     */
    private void measureNetworkEnd() {
        long costTime = System.currentTimeMillis() - startPingTime;
        Log.d(TAG, "测速完成耗时:" + costTime + ",处理数据-----");
        List<ServerLineEntity> lineEntities = new ArrayList<>();
        List<ServerLineResult> lineResults = new ArrayList<>();
        PingResultCompare pingResultCompare = new PingResultCompare();
        boolean isEnough = true;
        for (Map.Entry<String, List<ServerLineEntity>> entry : endPingEntities.entrySet()) {
            List<ServerLineEntity> pingEntityList = entry.getValue();
            if (pingEntityList == null || pingEntityList.isEmpty()) {
                continue;
            }
            for (ServerLineEntity serverLineEntity : pingEntityList) {
                serverLineEntity.setLineAddr(getMd5Addr(serverLineEntity.getLineAddr()));
                lineEntities.add(serverLineEntity);
            }
            Collections.sort(pingEntityList, pingResultCompare);
            ServerLineEntity maxServerLineEntity = pingEntityList.get(0);
            // isEnough becomes false at the first group whose best ping is under the timeout and
            // never turns back. With a 1000 ms timeout, bests of 1200 and 300 give success; bests
            // of 1000 and 8000 give error 6017.
            if (isEnough && maxServerLineEntity.getPingResult() < GameSdkManager.pingTimeOut) {
                isEnough = false;
                MyLog.v(TAG, maxServerLineEntity.getNodeName() + "节点不超过" + GameSdkManager.pingTimeOut+"ms");
            }
            ServerLineResult lineResult = new ServerLineResult();
            lineResult.setLineId(maxServerLineEntity.getLineId());
            lineResult.setNodeId(maxServerLineEntity.getNodeId());
            lineResult.setPingResult(maxServerLineEntity.getPingResult());
            lineResult.setProvide(maxServerLineEntity.getProvide());
            lineResult.setType(maxServerLineEntity.getType());
            lineResult.setNodeName(maxServerLineEntity.getNodeName());
            lineResult.setNodeAlias(maxServerLineEntity.getNodeAlias());
            lineResults.add(lineResult);
        }
        // serverLines is left unchanged when no line was measured.
        if (lineEntities.size() > 0)
            GameSdkManager.getInstance().serverLines = lineEntities;
        if (isEnough) {
            WLCGConfigUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mListener.error(6017, "所有可用节点测速失败");
                }
            });
        } else {
            NodesResult nodesResult = new NodesResult();
            nodesResult.setBandwidth(mBandWidthEntity.getBandWidth());
            nodesResult.setNodeResult(lineResults);
            WLCGConfigUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mListener.succes(GsonUtils.toJSONString(nodesResult));
                    GameSdkManager.getInstance().testBandwidth(mBandWidthEntity);
                }
            });
        }

    }

    /**
     * 按运营商进行分类
     */
    private Map<String, List<ServerLineEntity>> assortPingEntitys(List<ServerLineEntity> entities) {
        // Returns null for a null list, and an empty map when every entry is dropped; either makes
        // measure fail with 6018.
        if (entities == null) {
            Log.d(TAG, "assortPingEntitys: entities is nulll");
            return null;
        }
        Map<String, List<ServerLineEntity>> map = new HashMap<>();
        Log.d(TAG, "assortPingEntitys: " + entities.size());
        for (int i = 0; i < entities.size(); i++) {
            ServerLineEntity entity = entities.get(i);
            // 先将不正确的ip 直接去掉
            if (entity == null || StringUtils.isEmpty(entity.getLineAddr())
                    || entity.getLinePort() < 0) {
                Log.w(TAG, "exclude entity：" + (entity != null ? entity.toString() : ""));
                continue;
            }
            //按用户运营商类型 筛选
            if (StringUtils.isNotEmpty(GameSdkManager.ispTag)) {
                // When no ISP tag is set, every valid entity is kept.
                if (!entity.getTag().equals(GameSdkManager.ispTag))
                    continue;
            }
            //按运营商、节点、线路、类型分类
            String key = genAssortKey(entity);
            List<ServerLineEntity> list = map.get(key);
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(entity);
            map.put(key, list);
        }
        return map;
    }

    /**
     * Key format is provide_nodeId_lineId_type. PingRunnable gets the same key, so its result
     * lands in the entity's own group.
     */
    private String genAssortKey(ServerLineEntity entity) {
        return entity.getProvide() + "_" + entity.getNodeId() + "_" + entity.getLineId() + "_" + entity.getType();
    }


    /**
     * Keeps the first 16 characters of the MD5 text, or returns an empty string when encoding
     * gives nothing.
     */
    private String getMd5Addr(String lineAddr) {
        String md5Addr = WLCGMD5Utils.encode(lineAddr);
        if (StringUtils.isNotEmpty(md5Addr)) {
            return md5Addr.substring(0, 16);
        }
        return "";
    }


    /**
     * Probes one line by timing TCP connects, stores the average in the entity, adds the entity to
     * endPingEntities and then waits on the barrier.
     */
    class PingRunnable implements Runnable {
        private String key;
        private ServerLineEntity pingEntity;

        public PingRunnable(String key, ServerLineEntity pingEntity) {
            this.key = key;
            this.pingEntity = pingEntity;
        }

        @Override
        public void run() {
            // debug message is built but not passed on
            new StringBuilder("[").append(key).append("] run: ---------");
            GameLog.onDebugMessage();
            int no = 0;
            boolean isError = false;
            long costTime = 0;
            int count = 0;
            // Loops until pingCount connects have succeeded, sleeping 150 ms before each attempt;
            // the first failure ends the loop.
            while (no < GameSdkManager.pingCount) {
                count++;
                try {
                    Thread.sleep(150);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Socket socket = new Socket();
                try {
                    socket.setTcpNoDelay(true);
                    long start = System.currentTimeMillis();
                    socket.connect(new InetSocketAddress(pingEntity.getLineAddr(), pingEntity.getLinePort()), GameSdkManager.pingTimeOut);
                    // Only the connect itself is timed; the sleep and the close fall outside.
                    costTime += (System.currentTimeMillis() - start);
                    socket.close();
                    no++;
                } catch (IOException e) {
                    e.printStackTrace();
                    StorageUtils.closeIO(socket);
                    isError = true;
                    break;
                }
            }

            // A failed attempt counts as one full timeout, and count includes that attempt.
            // Connects of 20 and 30 ms followed by a failure with a 1000 ms timeout give
            // (20+30+1000)/3 = 350.
            if (isError)
                costTime += GameSdkManager.pingTimeOut;
            // A total of zero, from no attempts or connects under 1 ms, falls back to a fixed
            // 8000.
            if (costTime > 0) {
                float pingResult = (float) (1.0 * costTime / count);
                pingEntity.setPingResult((int) pingResult);
            } else
                pingEntity.setPingResult(8000);

            new StringBuilder("----[").append(key).append("]ping end,pingResult=").append(pingEntity.getPingResult());
            GameLog.onDebugMessage();
            // ping threads run concurrently and may share a key
            synchronized (endPingEntities) {
                List<ServerLineEntity> pingEntityList = endPingEntities.get(key);
                if (pingEntityList == null)
                    pingEntityList = new ArrayList<>();
                pingEntityList.add(pingEntity);
                endPingEntities.put(key, pingEntityList);
            }
            // Awaited only after the result is stored, so the end step sees it, and it is awaited
            // even after a failed ping.
            try {
                mPingCyclicBarrier.await();
            } catch (BrokenBarrierException e) {
                Log.d(TAG, "[" + key + "]await has BrokenBarrierException:");
                e.printStackTrace();
            } catch (InterruptedException e) {
                Log.d(TAG, "[" + key + "]await has InterruptedException:");
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches bandwidth from the registered BandWidthProtocol. If none is registered, it builds a
     * placeholder with error code -1 and zero values. mBandWidthEntity is assigned before this
     * worker awaits the barrier.
     */
    class BandwidthRunnable implements Runnable {

        @Override
        public void run() {
            BandWidthProtocol bandWidthGetter = ServiceManager.getService(BandWidthProtocol.class);
            if (bandWidthGetter != null) {
                mBandWidthEntity = bandWidthGetter.getBandwidth();
            } else {
                mBandWidthEntity = new BandWidthEntity();
                mBandWidthEntity.setConsumeTime(0);
                mBandWidthEntity.setBandWidth(0);
                mBandWidthEntity.setErrorCode(-1);
                mBandWidthEntity.setMsg("GetBandwidthProtocol没有注册");
            }
            // debug message is built but not passed on
            new StringBuilder("bandwidth end ").append(mBandWidthEntity.toString());
            GameLog.onDebugMessage();
            try {
                mPingCyclicBarrier.await();
            } catch (BrokenBarrierException e) {
                Log.d(TAG, "[bandwidth]await has BrokenBarrierException:");
                e.printStackTrace();
            } catch (InterruptedException e) {
                Log.d(TAG, "[bandwidth]await has InterruptedException:");
                e.printStackTrace();
            }
        }
    }

    /**
     * Orders by ascending ping result, so the smallest ping sorts first; a null on either side
     * compares as less.
     */
    class PingResultCompare implements Comparator<ServerLineEntity> {
        @Override
        public int compare(ServerLineEntity o1, ServerLineEntity o2) {
            if (o1 == null || o2 == null)
                return -1;
            return o1.getPingResult() - o2.getPingResult();
        }
    }
}
