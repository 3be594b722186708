/*
 * Measures download bandwidth to a CDN node by timing how fast a test file streams in, and returns
 * it with the connected IP and the node's EagleId header. getBandwidth picks the URL and calls
 * calculateBandwidth, which downloads through a shared OkHttpClient whose event listener records
 * the connected IP. When getBandwidth is called again within the configured interval, it switches
 * between the primary and backup test URLs. The last URL, bandwidth and call time are kept in
 * fields between calls; they drive the next URL choice and the switch report.
 */
package com.obrevo.protocol.impl;

import android.text.TextUtils;
import android.util.Log;

import com.obrevo.WLCGReportFactory;
import com.obrevo.entities.BandWidthEntity;
import com.obrevo.entities.BandWidthErrorEntity;
import com.obrevo.game.log.GameLog;
import com.obrevo.listener.GetBandWidthEventListener;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.mobile.view.MyLog;
import com.obrevo.protocol.BandWidthProtocol;
import com.obrevo.service.GameSdkManager;
import com.eldanex.storage.GsonUtils;
import com.eldanex.storage.StorageUtils;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：获取带宽
 */
public class GetBandWidthImpl implements BandWidthProtocol {

    private static final String TAG = TAGUtils.buildLogTAG("BandWidth");

    /**
     * Zero before the first call, so the first elapsed time is the full current epoch time and the
     * alternating branch is normally skipped.
     */
    private long lastGetBandwidthTime = 0;
    private String lastBandUrl = "";
    private double lastBandWidth = 0;

    private OkHttpClient mDownloadClient;
    private GetBandWidthEventListener mGetBandWidthEventListener;

    private boolean changeCdnAddress = false;
    private String mEagleId;

    /**
     * Set by the first connection timeout so calculateBandwidth retries exactly once, and cleared
     * by the attempt that does not recurse.
     */
    private boolean isReDownLoad = false;

    /**
     * Start of the whole measurement, set in getBandwidth; the recursive retry does not reset it,
     * so consumeTime includes a timed-out first attempt.
     */
    private long startBWTime;


    public GetBandWidthImpl() {
        Log.d(TAG, "create");
        lastGetBandwidthTime = 0;
        lastBandUrl = "";
    }

    /**
     * 实现测试测速url，两个url交替使用(主域名和备胎域名)
     */
    @Override
    public BandWidthEntity getBandwidth() {

        Log.d(TAG, "start check bandWidth");

        //时间暂存
        long nowTime = System.currentTimeMillis();

        long time = nowTime - lastGetBandwidthTime;

        // Cleared on each call so a response without an EagleId header does not carry over the
        // previous node's id.
        mEagleId = "";
        changeCdnAddress = false;

        String url = GameSdkManager.broadbandUrl;

        // Example with an interval of 10: a call 3000 ms after one that used the primary URL is
        // within 10000 ms, so the backup URL is chosen and the switch is flagged. A call 20000 ms
        // later reuses the last URL instead.
        if (time <= GameSdkManager.broadbandInterval * 1000) {
            Log.d(TAG, "will change bandWidth url");
            url = TextUtils.equals(lastBandUrl, GameSdkManager.broadbandUrl) ?
                    GameSdkManager.broadbandUrlBackup : GameSdkManager.broadbandUrl;
            changeCdnAddress = true;
        } else if (!TextUtils.isEmpty(lastBandUrl)) {
            url = lastBandUrl;
        }

        startBWTime = System.currentTimeMillis();
        BandWidthEntity bandWidthEntity = calculateBandwidth(url, GameSdkManager.pingMaxDownloadSize, GameSdkManager.pingTimeOut, GameSdkManager.bandwidthTestTime);

        if (changeCdnAddress) {
            // Runs before lastBandUrl and lastBandWidth are updated below, so the report pairs the
            // new URL and bandwidth with the previous ones.
            report2PaasServer(url, bandWidthEntity.getBandWidth());
        }

        MyLog.d(TAG, "bandWidthEntity=" + bandWidthEntity.toString());

        lastBandUrl = url;
        lastBandWidth = bandWidthEntity.getBandWidth();
        // nowTime was taken before the download, so the next call's interval is counted from the
        // start of this measurement.
        lastGetBandwidthTime = nowTime;

        return bandWidthEntity;
    }


    //计算用户终端到所接入节点的带宽
    private BandWidthEntity calculateBandwidth(String downloadUrl, int pingMaxDownloadSize, int pingTimeOut, int bandwidthTestTime) {

        // 套餐实际带宽:下行峰值
        double realBandwidth = 0;

        // -1200 remains the result code when no response was obtained; a read failure with no
        // usable data sets -1201 below.
        int httpCode = -1200;
        String msg = "";

        InputStream inputStream = null;

        Request download = new Request.Builder().url(downloadUrl).build();

        //实际接收到的数据
        int totalRecvSize = 0;

        long startRecvTime = 0;
        long endRecvTime = 0;

        // 都准备好，就可以访问响应流了
        Response response = null;

        try {
            response = createDownloadOKhttp().newCall(download).execute();

        } catch (SocketTimeoutException e) {
            e.printStackTrace();

            //如果第一次失败，则重试
            if (!isReDownLoad) {

                // On the recursive call, a second timeout finds the flag set and records the
                // message instead of recursing again.
                isReDownLoad = true;

                Log.e(TAG, "测带宽超时执行重试.....");

                JSONObject json = new JSONObject();
                try {
                    json.put("url", downloadUrl);
                    json.put("msg", e.getLocalizedMessage());
                } catch (JSONException jsonException) {
                    throw new RuntimeException(jsonException);
                }

                // Reports the timeout as event 6126 with the URL and message before retrying.
                WLCGReportFactory.getInstance().reportSdkInfoBeforeStartGame(GameSdkManager.application, 6126, json.toString());

                //再测一次
                return calculateBandwidth(downloadUrl, pingMaxDownloadSize, pingTimeOut, bandwidthTestTime);
            } else {
                msg = "请求测带宽文件response为null，SocketTimeoutException：" + StorageUtils.getStackFromException(e);
            }

        } catch (Exception e) {
            e.printStackTrace();
            msg = "请求测带宽文件response为null：" + StorageUtils.getStackFromException(e);
        }

        // Reached only by a call that did not return through the retry, so the flag is cleared for
        // the next measurement.
        isReDownLoad = false;

        if (response != null) {

            //http 状态码(200、400)
            httpCode = response.code();

            //解析EagleId
            parseEagleId(response.headers());


            if (httpCode != 200) {
                msg = "请求测带宽文件时返回的code=" + httpCode;
                // Closed here because only the 200 branch opens and closes the body stream.
                response.close();
            } else {

                Log.d(TAG, "start calculateBandwidth");

                startRecvTime = System.currentTimeMillis();

                try {
                    byte[] recv = new byte[1024];
                    int tempRecvSize = 0;

                    inputStream = response.body().byteStream();

                    // Sampling stops at end of stream, after pingMaxDownloadSize * 1000 bytes, or
                    // once bandwidthTestTime ms have passed, whichever comes first. Reads are at
                    // most 1024 bytes, so the size limit can be overshot by up to 1023 bytes. The
                    // time check runs only after a read returns.
                    while (true) {

                        tempRecvSize = inputStream.read(recv);

                        //如果读取的数据大于0，则采样大小增加
                        if (tempRecvSize > 0) {
                            totalRecvSize += tempRecvSize;
                        }

                        //如果读不到数据、采集的数据达到指定的数据量或者耗时超过 bandwidthTestTime，则停止采样，并进行计算带宽
                        if (tempRecvSize <= 0 || totalRecvSize >= pingMaxDownloadSize * 1000 ||
                                (System.currentTimeMillis() - startRecvTime) > bandwidthTestTime) {
                            //表明采样结束
                            endRecvTime = System.currentTimeMillis();
                            // After the break, bytes become kilobits, are divided by elapsed ms
                            // (at least 1), and are scaled to Mbps with two decimals. For example,
                            // 1,000,000 bytes in 800 ms gives 8000 kb, then 10000 kb/s, then 10.00
                            // Mbps.
                            break;
                        }
                    }

                    //采样到的数据 byte 转 bit,bit转Kb --> 158300(kb)*8/1000
                    double kbt = totalRecvSize * 8d / 1000d;

                    //至少应该于最小开销时间(毫秒),采样耗时   1438(毫秒)；同一毫秒内读完时按1毫秒计
                    long deltaTime = Math.max(endRecvTime - startRecvTime, 1);

                    //套餐实际带宽(Mbps) ---> 110.1 (Mbps)
                    realBandwidth = kbt / deltaTime * 1000;

                    //套餐实际带宽(Mbps) 保留2位小数   110.1
                    realBandwidth = new BigDecimal(realBandwidth / 1000).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
                } catch (Exception e) {
                    e.printStackTrace();
                    //读取过程中出现异常时，用已经下载到的数据去计算带宽
                    endRecvTime = System.currentTimeMillis();
                    long tempConsumeTime = endRecvTime - startRecvTime;

                    // Partial data is used only when some bytes arrived and some time passed;
                    // otherwise the bandwidth is 0 and the code is -1201.
                    if (totalRecvSize > 0 && tempConsumeTime > 0) {

                        Log.e(TAG, "计算带宽时发生异常，根据已经读到的字节数计算带宽...");


                        double kbt = totalRecvSize * 8d / 1000d;
                        //至少应该于最小开销时间(毫秒),采样耗时   1438(毫秒)
                        long deltaTime = tempConsumeTime;
                        //套餐实际带宽(Mbps) ---> 110.1 (Mbps)
                        realBandwidth = kbt / deltaTime * 1000;
                        //套餐实际带宽(Mbps) 保留2位小数   110.1
                        realBandwidth = new BigDecimal(realBandwidth / 1000).setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
                    } else {
                        //错误码
                        httpCode = -1201;

                        realBandwidth = 0;

                        msg = "读带宽文件过程中出现异常：" + StorageUtils.getStackFromException(e);
                    }


                } finally {
                    // Runs for every outcome of the read, including the partial-data path.
                    StorageUtils.closeIO(inputStream);
                }
            }
        }

        long currentTime = System.currentTimeMillis();
        // Milliseconds since getBandwidth set startBWTime, covering connection, any retry and the
        // read.
        int consumeTime = (int) (currentTime - startBWTime);

        // When either value is negative, the raw timestamps and size are reported as event 6136;
        // the entity is still built and returned below.
        if (consumeTime < 0 || realBandwidth < 0) {

            Log.e(TAG, "calculateBandwidth:带宽或者耗时存在负数.....");

            BandWidthErrorEntity bandWidthErrorEntity = new BandWidthErrorEntity();

            bandWidthErrorEntity.setStartBWTime(startBWTime);
            bandWidthErrorEntity.setStartRecvTime(startRecvTime);
            bandWidthErrorEntity.setEndRecvTime(endRecvTime);
            bandWidthErrorEntity.setCurrentTime(currentTime);
            bandWidthErrorEntity.setTotalRecvSize(totalRecvSize);
            bandWidthErrorEntity.setConsumeTime(consumeTime);
            bandWidthErrorEntity.setBandWidth(realBandwidth);

            WLCGReportFactory.getInstance().reportSdkInfoBeforeStartGame(GameSdkManager.application, 6136, GsonUtils.toJSONString(bandWidthErrorEntity));

        }

        BandWidthEntity bandWidthEntity = new BandWidthEntity();

        bandWidthEntity.setBandWidth(realBandwidth);
        bandWidthEntity.setErrorCode(httpCode);
        bandWidthEntity.setMsg(msg);
        bandWidthEntity.setConsumeTime(consumeTime);
        bandWidthEntity.setUrl(downloadUrl);
        // Reads the IP the listener recorded for this request, since createDownloadOKhttp cleared
        // it just before.
        bandWidthEntity.setIp(getConnectIp());
        bandWidthEntity.setEagleId(getEagleId());


        return bandWidthEntity;
    }


    /**
     * Stores the value of the first header whose name equals "EagleId" exactly (case-sensitive) in
     * mEagleId; if none matches, mEagleId keeps the empty value set by getBandwidth.
     */
    private void parseEagleId(Headers headers) {

        if (headers == null) {
            return;
        }

        Set<String> names = headers.names();

        if (names != null) {
            Iterator<String> iterator = names.iterator();

            while (iterator.hasNext()) {

                String name = iterator.next();

                String value = headers.get(name);

                new StringBuilder("parseEagleId: name=").append(name).append(" ").append(value);
                GameLog.getInstance();

                if (TextUtils.equals(name, "EagleId")) {

                    mEagleId = headers.get(name);

                    break;
                }
            }
        }

    }

    private OkHttpClient createDownloadOKhttp() {

        if (mGetBandWidthEventListener == null) {
            mGetBandWidthEventListener = new GetBandWidthEventListener();
        }

        // Cleared before every request so getConnectIp reports this download's IP rather than an
        // earlier one.
        mGetBandWidthEventListener.clearConnectIp();

        if (mDownloadClient == null) {
            // Built once and reused with a 500 ms connect timeout and a 2 s read timeout. A
            // timeout during execute raises SocketTimeoutException and triggers the single retry.
            // A body read stalling past 2 s throws inside the sampling loop and goes to the
            // partial-data path.
            mDownloadClient = new OkHttpClient
                    .Builder()
                    .connectTimeout(500, TimeUnit.MILLISECONDS)
                    .readTimeout(2, TimeUnit.SECONDS)
                    .followSslRedirects(false)
                    .eventListener(mGetBandWidthEventListener)
                    .build();
        }

        return mDownloadClient;
    }


    public String getConnectIp() {
        // Returns a fixed marker string if no request has created the listener yet.
        return mGetBandWidthEventListener == null ? "NULL_ConnectIP_" : mGetBandWidthEventListener.getConnectIp();
    }

    public String getEagleId() {
        return mEagleId == null ? "" : mEagleId;
    }

    private void report2PaasServer(String bwUrl, double bwWidth) {

        String msg = "";

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cdnUrl", bwUrl);
            jsonObject.put("bandWidth", bwWidth);
            jsonObject.put("lastCdnUrl", lastBandUrl);
            jsonObject.put("lastBandWidth", lastBandWidth);
            msg = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Used only if building the JSON throws: the previous URL and bandwidth, then the new
            // pair.
            msg = lastBandUrl + "-" + lastBandWidth + "  " + bwUrl + "-" + bwWidth;
        }

        // Event 6127 marks a switch to the other test URL.
        WLCGReportFactory.getInstance().reportSdkInfoBeforeStartGame(GameSdkManager.application, 6127, msg);
    }
}
