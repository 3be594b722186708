/*
 * Measures TCP connect latency to server lines and reports the best line of each group. startPing
 * parses a JSON list of lines, filters it and groups it by provider, node, line and type. ping
 * cuts each group to at most two random lines and starts one thread per group. Each group thread
 * hands its lines to a thread pool as PingUrlRun tasks, which time their connects and call the
 * synchronized lineUrlPingEnd. When every group has a result for every line, that method stores
 * hashed addresses in GameSdkManager, picks each group's fastest line and answers the listener
 * through runOnMainThread.
 */
package com.obrevo.utils;

import android.util.Log;

import com.obrevo.entities.BandWidthEntity;
import com.obrevo.entities.NodesResult;
import com.obrevo.entities.ServerLineEntity;
import com.obrevo.entities.ServerLineResult;
import com.obrevo.game.callback.ResutCallBackListener;
import com.obrevo.mobile.utils.StringUtils;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.mobile.view.MyLog;
import com.obrevo.protocol.BandWidthProtocol;
import com.obrevo.service.GameSdkManager;
import com.obrevo.service.ServiceManager;
import com.eldanex.storage.GsonUtils;
import com.eldanex.storage.StorageUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WLCGPingUtils{

    /**
     * Read without a lock in getInstance; volatile ensures that a thread seeing it non-null also
     * sees the constructed object.
     */
    private static volatile WLCGPingUtils instance = null;
    private static final String TAG = TAGUtils.buildLogTAG("WLCGPingUtils");
    //测速实例
    private ThreadPoolExecutor executorService;
    /**
     * True from the start of ping until lineUrlPingEnd finishes a full run; it stays false when
     * startPing fails before reaching ping.
     */
    public boolean isPinging = false;
    /**
     * Maps each group key to the lines to be measured; ping replaces each large group's list with
     * a two-line copy.
     */
    private Map<String,List<ServerLineEntity>> serverEntities; //待测速的
    /**
     * Uses the same keys as serverEntities and is filled one measured line at a time; a run is
     * done when both maps match group by group.
     */
    private Map<String,List<ServerLineEntity>> resultEntities;//测速结果
    private ResutCallBackListener listener;
    private WLCGPingUtils(){
    }

    public static WLCGPingUtils getInstance(){
        if (instance == null){
            synchronized (WLCGPingUtils.class){
                if (instance == null){
                    instance = new WLCGPingUtils();
                }
            }
        }
        return  instance;
    }
    //开始测速
    public void startPing(String nodeListStr, final ResutCallBackListener listener){
        startPingTime = System.currentTimeMillis();
        this.listener = listener;
        // A new pool is made for each run: 10 core threads, a queue of 10, then up to 200 threads.
        // Beyond that, execute throws RejectedExecutionException and PingRegionRun falls back to a
        // plain thread. For example, 25 lines submitted at once fill the 10 core threads and the
        // 10 queue slots, and the other 5 start extra threads.
        executorService = new ThreadPoolExecutor(10, 200, 5, TimeUnit.SECONDS,
                new LinkedBlockingDeque<Runnable>(10));
        try {
            List<ServerLineEntity> serverList = GsonUtils.parseArray(nodeListStr, ServerLineEntity.class);
            // A null parse result ends the run with error -1; this and the catch below call the
            // listener on the caller's thread.
            if (serverList == null){
                listener.error(-1,"error");
                return;
            }

            // The map is reused across runs, so groups left from an earlier call are dropped here.
            if (serverEntities == null){
                serverEntities = new HashMap<>();
            }else if (serverEntities.size() > 0){
                serverEntities.clear();
            }
            for (int i = 0; i < serverList.size(); i++){
                ServerLineEntity entity = serverList.get(i);
                // Null lines, empty addresses and negative ports are dropped. Port 0 passes here,
                // but PingUrlRun skips such a line and records 8000.
                if (entity == null || StringUtils.isEmpty(entity.getLineAddr()) || entity.getLinePort() < 0){
                    MyLog.v(TAG,"exclude entity："+(entity != null ? entity.toString() : ""));
                    continue;
                }
                //按照运营商过滤数据
                if(StringUtils.isNotEmpty(GameSdkManager.ispTag)){
                    if(!entity.getTag().equals(GameSdkManager.ispTag)){
                        continue;
                    }
                }
                String regionName = entity.getProvide() + "_" + entity.getNodeId() + "_" + entity.getLineId() + "_" + entity.getType();
                if (serverEntities.containsKey(regionName)){
                    List<ServerLineEntity> lineEntityList = serverEntities.get(regionName);
                    lineEntityList.add(entity);
                }else {
                    List<ServerLineEntity> lineEntityList = new ArrayList<>();
                    lineEntityList.add(entity);
                    serverEntities.put(regionName,lineEntityList);
                }
            }
            // Called inside the try, so an exception thrown while starting threads is also
            // reported as error -1.
            ping();
        } catch (Exception e) {
            e.printStackTrace();
            listener.error(-1,nodeListStr);
            return;
        }
    }
    private long startPingTime = 0;
    /**
     * Expects serverEntities to be grouped already. It returns error 6018 when no line survived
     * filtering; otherwise it sets isPinging and starts one thread per group.
     */
    private void ping(){
        if (this.serverEntities.isEmpty()) {
            listener.error(6018, "没有可用测速节点");
            return;
        }
        isPinging = true;
        for (Map.Entry<String,List<ServerLineEntity>> entry : serverEntities.entrySet()){
            String key = entry.getKey();
            List<ServerLineEntity> lineEntityList = entry.getValue();
            int count = lineEntityList.size();
            MyLog.d(TAG,"key="+key+" size="+ count);
            // A group of more than two lines is shuffled and cut to its first two, so a group of 5
            // yields 2 random lines, while groups of 1 or 2 are measured whole. Putting a new
            // value under an existing key does not change the map's structure, so the iteration
            // stays valid.
            if (count > 2){
                Collections.shuffle(lineEntityList);
                List<ServerLineEntity> tempList = new ArrayList<>(2);
                tempList.add(lineEntityList.get(0));
                tempList.add(lineEntityList.get(1));
                serverEntities.put(key,tempList);
                // The old list is emptied after its two picks are copied; the map now holds only
                // the copy.
                lineEntityList.clear();
            }
        }
        //开始测速
        for (Map.Entry<String,List<ServerLineEntity>> entry : serverEntities.entrySet()){
            String key = entry.getKey();
            List<ServerLineEntity> lineEntityList = entry.getValue();
            MyLog.d(TAG,"pre ping ,key="+key+" size="+ lineEntityList.size());
            // One raw thread per group; only the per-line connects go through the pool.
            new Thread(new PingRegionRun(key,lineEntityList)).start();
        }
    }
    /**
     * Called once per measured line from pool or plain threads, so it is synchronized to keep the
     * result map and the completion check consistent. It only acts when the last expected line
     * arrives.
     */
    private synchronized void lineUrlPingEnd(String pingKey,ServerLineEntity entity){
        if (resultEntities == null){
            resultEntities = new HashMap<>();
        }
        if (resultEntities.containsKey(pingKey)){
            List<ServerLineEntity> rentities = resultEntities.get(pingKey);
            rentities.add(entity);
        }else {
            List<ServerLineEntity> rentities = new ArrayList<>();
            rentities.add(entity);
            // The key rebuilt from the entity equals pingKey, because startPing formed the group
            // from these same four fields and only the address changes later.
            String regionName = entity.getProvide() + "_" + entity.getNodeId() + "_" + entity.getLineId() + "_" + entity.getType();
            resultEntities.put(regionName,rentities);
        }
        // A run is complete when the group counts match and every group has as many results as
        // lines. With groups of 2 and 1 lines, the first two calls stop here and the third goes
        // on.
        if (resultEntities.size() == serverEntities.size()){
            for (Map.Entry<String,List<ServerLineEntity>> entry : serverEntities.entrySet()){
                List<ServerLineEntity> resultRelityList = resultEntities.get(entry.getKey());
                if (resultRelityList.size() != entry.getValue().size()){
                    return;
                }
            }
            if (executorService != null){
                // shutdown lets queued tasks finish but accepts no new ones.
                executorService.shutdown();
            }
            Log.v(TAG,"测速结果 耗时 ---->>>"+(System.currentTimeMillis()- startPingTime));
            //全部测速结束，解析存活测速结果
            List<ServerLineEntity> pingList = new ArrayList<>();
            for (Map.Entry<String,List<ServerLineEntity>> entry : serverEntities.entrySet()){
                for (int j = 0; j < entry.getValue().size(); j++) {
                    ServerLineEntity tempEntity = entry.getValue().get(j);
                    // Each line's address is replaced in place with 16 characters from getMd5Addr.
                    // The same objects sit in resultEntities, so the results carry the hashed
                    // address too.
                    String addrMd5 = getMd5Addr(tempEntity.getLineAddr());
                    tempEntity.setLineAddr(addrMd5);//对测速节点进行md5转换
                    pingList.add(tempEntity);
                }
            }
            // GameSdkManager keeps its previous list when this run produced none.
            if(pingList.size()>0){
                GameSdkManager.getInstance().serverLines = pingList;
            }

            //解析存活测速结果
            ServerLineEntity goodServerLine = null;
            List<ServerLineResult> nodesLineList = new ArrayList<>();
            // Stays true only if no line in any group measured below GameSdkManager.pingTimeOut;
            // in that case the run ends with error 6017.
            boolean isTimeoutOrNoExsitNodeLine = true;
            for (Map.Entry<String,List<ServerLineEntity>> entry : resultEntities.entrySet()){
                    //取每个key下ping结果最好的节点
                    if(entry.getValue()!=null&&entry.getValue().size()>0){
                            // Picks the lowest result in the group, starting from the first line
                            // and skipping -1 and 0 as candidates. For results 8000, 45 and 60:
                            // the search starts at 8000, 45 is lower so index 1 is taken, and 60
                            // is not lower, so the line with 45 wins.
                            int pingtime = entry.getValue().get(0).getPingResult();
                            int useableX = 0;
                            for(int x=0;x<entry.getValue().size();x++){
                                ServerLineEntity lineEntity= entry.getValue().get(x);
                                if(lineEntity!=null){
                                    int tempPingTime = lineEntity.getPingResult();
                                    if(isTimeoutOrNoExsitNodeLine){
                                        if(tempPingTime<GameSdkManager.pingTimeOut){
                                            //有一个点一直能连已经不超时了
                                                MyLog.v(TAG, lineEntity.getNodeName() + "节点不超过" + GameSdkManager.pingTimeOut + "ms");
                                                isTimeoutOrNoExsitNodeLine =false;
                                        }
                                    }
                                    if(tempPingTime!=-1 && tempPingTime!=0){
                                        if(tempPingTime < pingtime){
                                            pingtime = lineEntity.getPingResult();
                                            useableX = x;
                                        }
                                    }
                                }
                            }

                        // Copies the chosen line's fields into this group's entry of the success
                        // reply.
                        ServerLineResult result = new ServerLineResult();
                        result.setLineId(entry.getValue().get(useableX).getLineId());
                        result.setNodeId(entry.getValue().get(useableX).getNodeId());
                        result.setPingResult(entry.getValue().get(useableX).getPingResult());
                        result.setProvide(entry.getValue().get(useableX).getProvide());
                        result.setType(entry.getValue().get(useableX).getType());
                        result.setNodeName(entry.getValue().get(useableX).getNodeName());
                        result.setNodeAlias(entry.getValue().get(useableX).getNodeAlias());

                        nodesLineList.add(result);

                        if(goodServerLine==null){
                            goodServerLine = entry.getValue().get(useableX);
                        }else {
                            if(goodServerLine.getPingResult()>entry.getValue().get(useableX).getPingResult()) {
                                goodServerLine = entry.getValue().get(useableX);
                            }
                        }
                    }
            }
            if(isTimeoutOrNoExsitNodeLine){
                WLCGConfigUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.error(6017, "所有可用节点测速失败");
                    }
                });
            }else {
                BandWidthEntity bandwidthEntity;
                // Bandwidth comes from a BandWidthProtocol registered with ServiceManager; without
                // one, a placeholder with 0 bandwidth and error -1 is used.
                BandWidthProtocol bandWidthProtocol = ServiceManager.getService(BandWidthProtocol.class);
                if(bandWidthProtocol!=null){
                    bandwidthEntity = bandWidthProtocol.getBandwidth();
                }else {
                    bandwidthEntity = new BandWidthEntity();
                    bandwidthEntity.setConsumeTime(0);
                    bandwidthEntity.setBandWidth(0.0);
                    bandwidthEntity.setErrorCode(-1);
                    bandwidthEntity.setMsg("GetBandwidthProtocol没有注册");
                }

                // The success reply holds the bandwidth and one best line per group, serialized to
                // JSON.
                final NodesResult nodesResult = new NodesResult();
                nodesResult.setBandwidth(bandwidthEntity.getBandWidth());
                nodesResult.setNodeResult(nodesLineList);
                WLCGConfigUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.succes(GsonUtils.toJSONString(nodesResult));
                    }
                });
                // Called directly on the current worker thread, unlike the listener calls above.
                GameSdkManager.getInstance().testBandwidth(bandwidthEntity);
            }
            // Resetting both maps and the flag lets the next startPing begin fresh; this only
            // happens when a run completes.
            serverEntities.clear();
            resultEntities.clear();
            isPinging = false;
        }
    }

    /**
     * Submits each line of one group to the pool, or to a plain thread when no pool exists or the
     * pool rejects it.
     */
    class PingRegionRun implements Runnable{

        private String pingKey;
        private List<ServerLineEntity> serverEntity;
        public PingRegionRun(String key,List<ServerLineEntity> lineEntityList) {
            this.pingKey = key;
            this.serverEntity = lineEntityList;
        }

        @Override
        public void run() {
            if (serverEntity != null && serverEntity.size() > 0){
                for (int i = 0; i < serverEntity.size(); i++) {
                    if (executorService != null){
                        try {
                            executorService.execute(new PingUrlRun(pingKey,serverEntity.get(i)));
                        } catch (RejectedExecutionException e) {
                            // A rejected line is still measured on its own thread, so a full pool
                            // does not lose a line.
                            new Thread(new PingUrlRun(pingKey,serverEntity.get(i))).start();
                        }
                    }else {
                        new Thread(new PingUrlRun(pingKey,serverEntity.get(i))).start();
                    }
                }

            }
        }
    }

    /**
     * Connects up to pingCount successful times with a 150 ms pause before each try. The first
     * failure adds pingTimeOut to the total and stops the loop. The result is total time divided
     * by attempts. With pingCount 3, connects of 40 and 50 ms, then a failure at timeout 1000, the
     * result is 1090/3 = 363.
     */
    class PingUrlRun implements Runnable{
        private ServerLineEntity lineEntity;
        private String id;

        public PingUrlRun(String id,ServerLineEntity lineEntity){
            this.id = id;
            this.lineEntity = lineEntity;
        }
        @Override
        public void run() {
            long totalTime = 0;
            int successCount = 0;
            int pingCount =0;
            long start = System.currentTimeMillis();
           // Without an address, or with a port of 0 or below, nothing is tried and the result is
           // 8000.
           if(StringUtils.isNotEmpty(lineEntity.getLineAddr())&&lineEntity.getLinePort()>0){
                // A pingCount of 0 or less also skips the loop and gives 8000.
                while (successCount < GameSdkManager.pingCount) {
                    pingCount++;
                    try {
                        Thread.sleep(150);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Socket scktemp = new Socket();
                    try {
                        scktemp.setTcpNoDelay(true);
                        long start_time_temp = System.currentTimeMillis();
                        // The connect timeout is GameSdkManager.pingTimeOut in milliseconds; only
                        // the connect itself is timed, not the sleep.
                        scktemp.connect(new InetSocketAddress(lineEntity.getLineAddr(), lineEntity.getLinePort()), GameSdkManager.pingTimeOut);
                        totalTime += (System.currentTimeMillis() - start_time_temp);
                        scktemp.close();
                        successCount++;
                    }catch (IOException e){
                        e.printStackTrace();
                        StorageUtils.closeIO(scktemp);
                        totalTime += GameSdkManager.pingTimeOut;
                        break;
                    }
                }
            }
            if (totalTime > 0){
                // The quotient is truncated toward zero. A failure on the first try gives
                // pingTimeOut over 1 attempt, for example 1000.
                lineEntity.setPingResult((int)(float)(totalTime * 1.0 / pingCount));
            }else {
                // Recorded when no time was added, as for a skipped line or a first-try failure
                // with a pingTimeOut of 0.
                lineEntity.setPingResult(8000);
            }
            // Reports from the worker thread; lineUrlPingEnd is synchronized for these concurrent
            // calls.
            lineUrlPingEnd(id,lineEntity);
        }
    }

    //md5 16位
    private  String getMd5Addr(String linkAddr){
        // Keeps the first 16 characters of the encoded address, or returns an empty string when
        // encoding gives nothing.
        String md5Addr = WLCGMD5Utils.encode(linkAddr);
        if (StringUtils.isNotEmpty(md5Addr)){
            return md5Addr.substring(0,16);
        }else {
            return "";
        }
    }

}
