/*
 * Detects the Qualcomm chip generation of the device, keeping it in memory and in
 * SharedPreferences under "cpu_model". initCpuModel tries, in order, the value already in memory,
 * the saved preference, and a set of marker library paths plus /proc/cpuinfo. Last comes a
 * background recursive scan of /vendor, which is skipped for five days after a scan that found a
 * model. Only hardware whose Build.HARDWARE starts with "qcom" gets past the preference step, and
 * getCpuModel returns other until a detection succeeds. Each check tests newer generations first,
 * so a device with several marker files is classed as the newest.
 */
package com.obrevo.protocol.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.obrevo.game.log.GameLog;
import com.obrevo.mobile.entity.SRCpuEnum;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.protocol.CpuModelProvider;
import com.obrevo.service.GameSdkManager;
import com.eldanex.storage.AsyncTask;

import java.io.File;
import java.io.InputStream;

/**
 * Cpu型号分析
 */
public class GetCpuModelImpl implements CpuModelProvider {

    private static final String TAG = TAGUtils.buildLogTAG("GetCpuModel");

    private static final String TAG_888 = "com.qti.feature2.gs.sm8350.so";
    private static final String TAG_888_2 = "com.qti.settings.sm8350.so";
    private static final String TAG_8GEN1 = "com.qti.feature2.gs.sm8450.so";
    private static final String TAG_8GEN2 = "com.qti.feature2.gs.sm8550.so";
    private static final String TAG_8GEN3 = "com.qti.feature2.gs.sm8650.so";
    private static final String DIR_VENDOR_LIB64 = "/vendor/lib64/";
    private static final String DIR_VENDOR_ODM_LIB64 = "/vendor/odm/lib64/";
    private static final String DIR_VENDOR = "/vendor/";


    /**
     * Volatile because the background scan writes it while getCpuModel may read it on other
     * threads.
     */
    private volatile SRCpuEnum mSRCpuEnum = SRCpuEnum.other;

    /**
     * True while the background scan started by initCpuModel is running.
     */
    private volatile boolean mScanning = false;

    /**
     * Synchronized so two callers cannot both pass the guard and schedule two scans. The scan
     * itself runs after the lock is released, so mScanning guards it.
     */
    @Override
    public synchronized void initCpuModel(Context context, SharedPreferences sp) {

        Log.d(TAG, "initCpuModel------>");

        if (context == null) {
            Log.d(TAG, "initCpuModel: context is nul");
            return;
        }

        if (sp == null) {
            Log.d(TAG, "initCpuModel: sharedPreferences is nul");
            return;
        }

        // Detection runs only while the model is unknown and no scan is running, so a value
        // already found in memory is kept.
        if (mSRCpuEnum != SRCpuEnum.other || mScanning) {
            return;
        }

        String cpuType = sp.getString("cpu_model", "");
        mSRCpuEnum = SRCpuEnum.create(cpuType);

        // Only a stored value that maps to something other than other ends detection here.
        if (mSRCpuEnum != SRCpuEnum.other) {
            return;
        }


        String HARDWARE = Build.HARDWARE;

        // Non-qcom hardware returns here with the model left as the preference lookup gave it.
        if (!TextUtils.isEmpty(HARDWARE) && HARDWARE.startsWith("qcom")) {
            oldAnalysisCpu();

            if (mSRCpuEnum != SRCpuEnum.other) {
                // commit writes synchronously; this path stores no scan timestamp.
                sp.edit()
                        .putString("cpu_model", mSRCpuEnum.cpuType)
                        .commit();
                GameLog.d(TAG, "oldAnalysis:" + mSRCpuEnum.cpuType);
                return;
            }
        } else {
            return;
        }


        long lastAnalysisTime = sp.getLong("last_analyzed_cpu_model_time", 0);

        //5天
        long _5_days_interval = 1000 * 60 * 60 * 24 * 5;

        // 1000*60*60*24*5 is 432,000,000 ms, which fits in an int. The timestamp is written only
        // when the scan finds a model, so a scan that finds nothing does not start the wait.
        if (System.currentTimeMillis() - lastAnalysisTime < _5_days_interval) {
            GameLog.d(TAG, "already analysis int 5 days");
            return;
        }

        // Set before scheduling so calls arriving while the scan runs return at the guard above.
        mScanning = true;
        AsyncTask.run(new Runnable() {
            @Override
            public void run() {

                GameLog.d(TAG, "start analysisDir");

                StringBuffer stringBuffer = new StringBuffer();

                try {
                    // Exceptions from the walk are caught so the flag below is still cleared and
                    // the collected list still reported.
                    analysisDir(new File(DIR_VENDOR), stringBuffer);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                GameLog.d(TAG, "end analysisDir");

                String allSo = stringBuffer.toString();

                GameLog.d(TAG, String.valueOf(allSo));


                // Example: a list containing "/vendor/lib64/com.qti.feature2.gs.sm8550.so,"
                // matches TAG_8GEN2 and yields _8gen2, unless an sm8650 marker also appears.
                if (allSo.contains(TAG_8GEN3)) {
                    mSRCpuEnum = SRCpuEnum._8gen3;
                } else if (allSo.contains(TAG_8GEN2)) {
                    mSRCpuEnum = SRCpuEnum._8gen2;
                } else if (allSo.contains(TAG_8GEN1)) {
                    mSRCpuEnum = SRCpuEnum._8gen1;
                } else if (allSo.contains(TAG_888) || allSo.contains(TAG_888_2)) {
                    mSRCpuEnum = SRCpuEnum._888;
                }

                GameLog.d(TAG, "analysis :" + mSRCpuEnum.cpuType);

                if (mSRCpuEnum != SRCpuEnum.other) {
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("cpu_model", mSRCpuEnum.cpuType);
                    edit.putLong("last_analyzed_cpu_model_time", System.currentTimeMillis());
                    edit.commit();
                }

                // Cleared after the result is saved; the full library list is reported as event
                // 6438 whether or not a model was found.
                mScanning = false;

                //上传所有的动态链接库
                GameSdkManager.getInstance().reportDot(6438, allSo);
            }
        }, 101);
    }


    private void oldAnalysisCpu() {
        // Each generation is checked under both /vendor/lib64 and /vendor/odm/lib64. The 888 case
        // also matches the SM8350 name from /proc/cpuinfo, and that process is started only when
        // no earlier file check matched.
        if (new File(DIR_VENDOR_LIB64 + TAG_8GEN3).exists() ||
                new File(DIR_VENDOR_ODM_LIB64 + TAG_8GEN3).exists()) {
            //8gen3
            mSRCpuEnum = SRCpuEnum._8gen3;
        } else if (new File(DIR_VENDOR_LIB64 + TAG_8GEN2).exists() ||
                new File(DIR_VENDOR_ODM_LIB64 + TAG_8GEN2).exists()) {
            //8gen2;
            mSRCpuEnum = SRCpuEnum._8gen2;
        } else if (new File(DIR_VENDOR_LIB64 + TAG_8GEN1).exists() ||
                new File(DIR_VENDOR_ODM_LIB64 + TAG_8GEN1).exists()) {
            //8gen1
            mSRCpuEnum = SRCpuEnum._8gen1;
        } else if (new File(DIR_VENDOR_LIB64 + TAG_888).exists() ||
                new File(DIR_VENDOR_LIB64 + TAG_888_2).exists() ||
                new File(DIR_VENDOR_ODM_LIB64 + TAG_888).exists() ||
                new File(DIR_VENDOR_ODM_LIB64 + TAG_888_2).exists() ||
                getCpuName().contains("Qualcomm Technologies, Inc SM8350")) {
            //888
            mSRCpuEnum = SRCpuEnum._888;
        } else {
            mSRCpuEnum = SRCpuEnum.other;
        }
    }


    @Override
    public SRCpuEnum getCpuModel() {
        return mSRCpuEnum;
    }


    /**
     * Walks the tree depth-first and appends the absolute path of each regular file whose path
     * contains "com.qti", followed by a comma. Entries whose listFiles returns null are skipped.
     */
    private void analysisDir(File targetFile, StringBuffer stringBuffer) throws Exception {

        File[] listFiles = targetFile.listFiles();

        if (listFiles == null) {
            return;
        }


        for (File file : listFiles) {

            if (file == null) {
                continue;
            }

            String path = file.getAbsolutePath();

            if (path == null) {
                continue;
            }

            if (file.isDirectory()) {
                //目录,继续递归
                analysisDir(file, stringBuffer);
            } else if (file.isFile()) {
                if (path.contains("com.qti")) {
                    stringBuffer.append(path).append(",");
                }
            }
        }
    }


    /**
     * Runs cat /proc/cpuinfo and reads a single chunk of at most 2048 bytes. It returns the
     * trimmed text from ten characters past the start of the "Hardware" label; on an exception it
     * returns whatever result held at that point.
     */
    public static String getCpuName() {
        String result = "";
        try {
            String cmd = "cat /proc/cpuinfo";
            Process process = Runtime.getRuntime().exec(cmd);
            try (InputStream inputStream = process.getInputStream()) {
                byte[] data = new byte[2048];
                inputStream.read(data);
                result = new String(data);
            } finally {
                process.destroy();
                process.getErrorStream().close();
                process.getOutputStream().close();
            }
            //取 Hardware 字段之后的内容
            int start = result.indexOf("Hardware");
            result = result.substring(start + 10).trim();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
