/*
 * Fetches an encrypted per-tenant, per-CPU configuration that describes a downloadable package of
 * super-resolution native libraries, checks whether the copy recorded on disk still matches it,
 * and otherwise downloads, MD5-checks and unzips the package before asking the
 * SuperResolutionManager service to start. request() must run first: it sets the context, tenant
 * key and retry counters that every other method reads, and it loads the saved record into
 * mLocalSuperResolutionSoInfo. Control then passes through requestSRSoInfos and a background
 * check, and goes either straight to requestSuperResolutionModel or through checkDir,
 * downloadSRSoFiles and unZipSRSoFiles. unZipSRSoFiles writes an encrypted record that the next
 * request() reads back. Each stage's failures are sent through reportDot as a code plus a JSON
 * message.
 */
package com.obrevo.protocol.impl;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.obrevo.entities.Base64ModeEnum;
import com.obrevo.entities.EncryptModeEnum;
import com.obrevo.entities.LocalSuperResolutionSoInfo;
import com.obrevo.entities.RemoteSuperResolutionSoEntity;
import com.obrevo.file_transfer.Progress;
import com.obrevo.file_transfer.download.FileDownload;
import com.obrevo.game.log.GameLog;
import com.obrevo.listener.FileDownloadListener;
import com.obrevo.listener.RequestSuperResolutionListener;
import com.obrevo.listener.RequestSuperResolutionSoListener;
import com.obrevo.mobile.entity.SRCpuEnum;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.protocol.CpuModelProvider;
import com.obrevo.protocol.SuperResolutionManager;
import com.obrevo.protocol.SuperResolutionSoLoader;
import com.obrevo.service.GameSdkManager;
import com.obrevo.service.ServiceManager;
import com.obrevo.utils.WLCGConfigUtils;
import com.obrevo.utils.WLCGENCUtils;
import com.obrevo.utils.WLCGFileUtils;
import com.obrevo.utils.WLCGMD5Utils;
import com.eldanex.storage.AsyncTask;
import com.eldanex.storage.GsonUtils;
import com.eldanex.storage.StorageUtils;
import com.eldanex.storage.TryAgain;
import com.sytarix.http.HttpRequestFactory;
import com.sytarix.http.ResponseSuccessFulCallback;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import okhttp3.Call;

import org.json.JSONObject;

public class RequestSuperResolutionSoImpl implements SuperResolutionSoLoader {

    private static final String TAG = TAGUtils.buildLogTAG("RequstSuperResolutionSo");

    /**
     * Separator for both the path list and the MD5 list in the saved record; both lists are joined
     * in the same order, so element i of one belongs to element i of the other.
     */
    private static final String LOCAL_SOINFO_SPLIT = ",";

    private String mTenantKey;
    private Context mContext;
    private String mMainUrl;
    private String mConfigSuffix;

    /**
     * When true, unZipSRSoFiles deletes the downloaded archive and its folder after extracting; it
     * starts as false.
     */
    private boolean delSRSoDownload = false;

    /**
     * Null until a saved record is read or an extraction succeeds; this is the object handed to
     * SuperResolutionManager.
     */
    private LocalSuperResolutionSoInfo mLocalSuperResolutionSoInfo;
    /**
     * Both counters are rebuilt with the argument 1 on every request() call, so retries never
     * carry over from an earlier call.
     */
    private TryAgain mRequestTryAgain;
    private TryAgain mDownloadTryAgain;

    /**
     * Both folders are assigned only by checkDir, which must succeed before downloadSRSoFiles or
     * unZipSRSoFiles runs.
     */
    private File mSRSoDownloadDir;
    private File mSRSoUnzipDir;

    /**
     * MD5 of a fixed string, applied only when the archive reports that it is encrypted.
     */
    private String unZipPwd;

    private long downloadStartTime;
    private long requestConfigStartTime;

    @Override
    public void request(Context context, String tenantKey) {
        Log.d(TAG, "start request");
        mRequestTryAgain = new TryAgain("RequestSRSo", 1);
        mDownloadTryAgain = new TryAgain("DownloadSRSo", 1);

        mTenantKey = tenantKey;
        mContext = context;
        unZipPwd = WLCGMD5Utils.md5("UNZIP_PASSWORD_PLACEHOLDER");
        // Must come after mContext and mTenantKey are assigned, because the saved-record path is
        // built from both.
        initLocalSuperResolutionSoInfo();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(tenantKey);

        // The lookup key is the tenant key plus a CPU identifier; Build.HARDWARE is used when no
        // CpuModelProvider is registered or when it returns other, otherwise the enum's cpuType is
        // used.
        SRCpuEnum srCpuEnum = SRCpuEnum.other;
        CpuModelProvider cpuModelProvider = ServiceManager.getService(CpuModelProvider.class);
        if (cpuModelProvider != null) {
            srCpuEnum = cpuModelProvider.getCpuModel();
        }
        if (srCpuEnum == SRCpuEnum.other) {
            stringBuffer.append(Build.HARDWARE);
        } else {
            stringBuffer.append(srCpuEnum.cpuType);
        }
        new StringBuilder("--->").append(stringBuffer.toString());
        GameLog.debug();
        // The MD5 of that combined key names the config file, so tenants on different CPUs fetch
        // different configs.
        String path = StorageUtils.getMD5FromString(stringBuffer.toString());
        // The timestamp makes each request() call produce a different URL; retries reuse this
        // exact URL, timestamp included.
        mConfigSuffix = path + ".html?ts=" + System.currentTimeMillis();
        // Example: a base URL B, tenant T and hash H give "B/T/H.html?ts=<millis>".
        mMainUrl = String.format("%s/%s/%s", GameSdkManager.srSoConfigUrl, mTenantKey, mConfigSuffix);
        requestConfigStartTime = System.currentTimeMillis();
        requestSRSoInfos(mMainUrl, new RequestSuperResolutionSoListener() {
            @Override
            public void onSuccess(RemoteSuperResolutionSoEntity remoteSuperResolutionSoEntity) {
                Log.d(TAG, "requestSRSoInfos success " + (System.currentTimeMillis() - requestConfigStartTime));
                // The version check and file hashing run through AsyncTask.run rather than
                // directly in the HTTP callback.
                AsyncTask.run(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "run check---->");
                        //先判断本地是否存在可用的so,存在直接进行超分
                        if (mLocalSuperResolutionSoInfo != null && TextUtils.equals(mLocalSuperResolutionSoInfo.getVersion(), remoteSuperResolutionSoEntity.getRemoteSoVersion()) && checkLoalSoInfo()) {
                            // The local copy is reused only when the versions match and every
                            // listed file still hashes correctly; the && short-circuits, so files
                            // are hashed only after the versions are equal.
                            reportDot(6437, "使用本地已经存在的超分版本so：" + GsonUtils.toJSONString(remoteSuperResolutionSoEntity));
                            requestSuperResolutionModel();
                        } else {
                            // checkDir has already reported its own failure, so this path just
                            // stops.
                            if (!checkDir(remoteSuperResolutionSoEntity.getRemoteSoVersion())) {
                                return;
                            }
                            downloadStartTime = System.currentTimeMillis();
                            downloadSRSoFiles(remoteSuperResolutionSoEntity);
                        }
                    }
                }, 101);
            }

            @Override
            public void onFail(final int code, String msg) {
                Log.d(TAG, "requestSRSoInfos fail " + (System.currentTimeMillis() - requestConfigStartTime));
                // The failure is reported first, then the saved copy is tried without any version
                // comparison; with no saved record, checkLoalSoInfo returns false and nothing else
                // happens.
                reportDot(code, msg);
                //如果本地存在可用版本的SO,继续进行请求
                AsyncTask.run(new Runnable() {
                    @Override
                    public void run() {
                        if (checkLoalSoInfo()) {
                            reportDot(6437, "请求超分so配置["+mMainUrl+"]失败，使用本地超分so:" + GsonUtils.toJSONString(mLocalSuperResolutionSoInfo));
                            requestSuperResolutionModel();
                        }
                    }
                }, 101);
            }

        });
    }

    @Override
    public LocalSuperResolutionSoInfo getLocalSuperResolutionSoInfo() {
        return mLocalSuperResolutionSoInfo;
    }

    /**
     * Performs a GET, then decrypts the body with the tenant key, parses it and validates it. A
     * failure to decrypt (-1401), to parse (-1400) or to validate (-1410) is reported once as 6430
     * without a retry. Only transport failures reach onFail below.
     */
    private void requestSRSoInfos(final String url, final RequestSuperResolutionSoListener listener) {

        "doRequest->".concat(String.valueOf(url));
        GameLog.debug();
        HttpRequestFactory.getInstance().getDefaultTimeoutHttpRequest().get(url, new ResponseSuccessFulCallback() {

            @Override
            protected void onCallbackSuccess(Call call, String decryptData) {
                "请求超分so配置=".concat(String.valueOf(decryptData));
                GameLog.debug();
                String decryptContent = null;
                Exception exception = null;
                RemoteSuperResolutionSoEntity remoteSuperResolutionSoEntity = null;

                try {
                    decryptContent = WLCGENCUtils.decryptByAES(decryptData, mTenantKey, EncryptModeEnum.METHODKEY_AESKEY_MD5, Base64ModeEnum.DECRYPT_DATA_FROM_PAAS);
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                }
                "解密超分so配置=".concat(String.valueOf(decryptContent));
                GameLog.debug();
                // An empty result counts as a failure even when decryption threw nothing.
                if (TextUtils.isEmpty(decryptContent)) {
                    JSONObject jsonObject = WLCGConfigUtils.genErrorReportMsg(-1401, "解密超分so配置[" + decryptData + "]失败", exception);

                    listener.onFail(6430, jsonObject.toString());
                    return;
                }
                try {
                    remoteSuperResolutionSoEntity = GsonUtils.parseObject(decryptContent, RemoteSuperResolutionSoEntity.class);
                } catch (Exception e) {
                    exception = e;
                    e.printStackTrace();
                }
                if (remoteSuperResolutionSoEntity == null) {
                    JSONObject jsonObject = WLCGConfigUtils.genErrorReportMsg(-1400, "json解析超分so配置[" + decryptContent + "]失败", exception);
                    listener.onFail(6430, jsonObject.toString());
                    return;
                }
                // The parsed entity must also pass its own checkSelf before callers may use its
                // version, path, MD5 and library name.
                if (!remoteSuperResolutionSoEntity.checkSelf()) {
                    JSONObject jsonObject = WLCGConfigUtils.genErrorReportMsg(-1410, "校验超分so配置失败", decryptContent);
                    listener.onFail(6430, jsonObject.toString());
                    return;
                }
                listener.onSuccess(remoteSuperResolutionSoEntity);
            }

            @Override
            protected void onFail(int errorCode, String errorMsg) {
                // Retries reuse mMainUrl rather than the url parameter and share one counter for
                // the whole request() call; only after the counter refuses does the listener get
                // 6434.
                if (mRequestTryAgain.canTryAgain()) {
                    mRequestTryAgain.doTryAgain();
                    requestSRSoInfos(mMainUrl, listener);
                    return;
                }
                JSONObject jsonObject = WLCGConfigUtils.genErrorReportMsg(errorCode, "请求超分so配置[" + mConfigSuffix + "]失败", errorMsg);

                listener.onFail(6434, jsonObject.toString());
            }
        });
    }

    /**
     * Downloads the archive into the version-specific download folder, using a tag built from the
     * URL, and passes false to postOnMainThread. A successful download moves to MD5 verification
     * and then extraction. A failed download goes to the retry logic in onError.
     */
    private void downloadSRSoFiles(final RemoteSuperResolutionSoEntity remoteSuperResolutionSoEntity) {

        String url = remoteSuperResolutionSoEntity.getRemoteSoPath();
        String tag = "download_superscript_so" + url;
        FileDownload.getInstance()
                .request(tag, url)
                .folder(mSRSoDownloadDir.getAbsolutePath())
                .postOnMainThread(false)
                .register(new FileDownloadListener(tag) {
                    @Override
                    public void onFinish(final File file, Progress progress) {
                        super.onFinish(file, progress);
                        Log.d(TAG, "download success " + (System.currentTimeMillis() - downloadStartTime));
                        // The MD5 is compared with the one in the remote config; a mismatch ends
                        // this attempt with report 6431 and no retry.
                        String fileMd5 = WLCGMD5Utils.getFileMD5(file);
                        String infoMd5 = remoteSuperResolutionSoEntity.getRemoteSoMd5();
                        if (!TextUtils.equals(fileMd5, infoMd5)) {
                            //校验不通过
                            Log.e(TAG, "onFinish check md5 fail：fileMD5=" + fileMd5 + ",infoMD5=" + infoMd5 + " [" + (file == null
                                    ? "file is null " :
                                    file.getAbsolutePath() + "]del=" + file.delete()));
                            JSONObject jsonObject = WLCGConfigUtils.genErrorReportMsg(-1403, "超分so" + "MD5[" + fileMd5 + "]校验[" + GsonUtils.toJSONString(remoteSuperResolutionSoEntity) + "]失败", "");

                            reportDot(6431, jsonObject.toString());
                            return;
                        }
                        // Extraction and hashing run through AsyncTask.run, not in the download
                        // callback.
                        AsyncTask.run(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Order matters: unZipSRSoFiles replaces
                                    // mLocalSuperResolutionSoInfo, which
                                    // requestSuperResolutionModel then passes on; if it throws,
                                    // the model is not requested and 6431 is reported.
                                    unZipSRSoFiles(file, remoteSuperResolutionSoEntity);
                                    reportDot(6437, "下载远端超分so成功，并使用此进行超分功能:" + GsonUtils.toJSONString(remoteSuperResolutionSoEntity));
                                    requestSuperResolutionModel();
                                } catch (Exception e) {
                                    Log.e(TAG, "解压失败：", e);
                                    JSONObject jsonObject = WLCGConfigUtils.genErrorReportMsg(-1402, "解压超分so[" + GsonUtils.toJSONString(remoteSuperResolutionSoEntity) + "]失败", e);
                                    reportDot(6431, jsonObject.toString());
                                }
                            }
                        }, 101);
                    }

                    @Override
                    public void onError(Progress progress) {
                        super.onError(progress);
                        Log.d(TAG, "download error " + (System.currentTimeMillis() - downloadStartTime));
                        // With network, the retry starts at once; without network, it is posted to
                        // run after 3000 ms. downloadStartTime is not reset, so the logged
                        // duration includes the earlier attempts.
                        if (mDownloadTryAgain.canTryAgain()) {
                            mDownloadTryAgain.doTryAgain();
                            final Runnable reTryRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    downloadSRSoFiles(remoteSuperResolutionSoEntity);
                                }
                            };
                            if (WLCGConfigUtils.isNetworkConnected(GameSdkManager.application)) {
                                Log.i(TAG, "will retry download,current retry download count = " + mDownloadTryAgain.getCurrentTryCount());
                                reTryRunnable.run();
                            } else {
                                //3秒后重新下载
                                Log.i(TAG, "network is not connected,will retry download after 3000ms,current retry download count = " + mDownloadTryAgain.getCurrentTryCount());
                                WLCGConfigUtils.postDelay(reTryRunnable, 3000L);
                            }
                            return;
                        }
                        // Reached only once the download counter refuses another attempt.
                        JSONObject jsonObject = WLCGConfigUtils.genErrorReportMsg(107, "下载超分so[" + GsonUtils.toJSONString(remoteSuperResolutionSoEntity) + "]失败", progress.exception);

                        reportDot(6431, jsonObject.toString());
                    }
                })
                .save()
                .start();
    }

    /**
     * If no SuperResolutionManager is registered, this returns silently with no report; only
     * failures from the manager's listener are forwarded to reportDot.
     */
    private void requestSuperResolutionModel() {
        Log.d(TAG, "requestSuperResolutionModel--->");
        SuperResolutionManager superResolutionManager = ServiceManager.getService(SuperResolutionManager.class);
        if (superResolutionManager != null) {
            superResolutionManager.request(mContext, mTenantKey, mLocalSuperResolutionSoInfo, new RequestSuperResolutionListener() {
                @Override
                public void onSuccess(String s) {
                    Log.d(TAG, "requestSuperResolution success:" + s);
                }

                @Override
                public void onFail(int code, String msg) {
                    Log.d(TAG, "requestSuperResolution,code:" + code + ",msg:" + msg);
                    reportDot(code, msg);
                }
            });
        }
    }

    /**
     * Extracts the archive, confirms that the library named in the config is present, then records
     * every .so file in the unzip folder with its MD5. It stores that record both in memory and as
     * an encrypted file. Any exception thrown before the record is built leaves the previous
     * record in place.
     */
    private void unZipSRSoFiles(File file, RemoteSuperResolutionSoEntity entity) throws Exception {
        ZipFile zipFile = new ZipFile(file);
        try {
            if (zipFile.isEncrypted()) {
                new StringBuilder("该压缩包是加密的需要使用密码[").append(unZipPwd).append("]解压");
                GameLog.debug();
                zipFile.setPassword(unZipPwd.toCharArray());
            }
            // extractAll runs inside try/finally so the ZipFile is closed even when extraction or
            // the password fails.
            zipFile.extractAll(mSRSoUnzipDir.getAbsolutePath());

            List<FileHeader> fileHeaderList = zipFile.getFileHeaders();
            for (FileHeader fileHeader : fileHeaderList) {
                new StringBuilder("unZip succes:").append(fileHeader.getFileName());
                GameLog.debug();
            }
        } finally {
            zipFile.close();
        }

        String loadSoName = entity.getLoadSoName();
        File soFile = new File(mSRSoUnzipDir, loadSoName);
        // The library named by getLoadSoName must be at the top level of the unzip folder, not in
        // a subfolder.
        if (!soFile.exists()) {
            throw new IllegalStateException("加载的超分so文件缺失！！！");
        }
        // The listing is non-recursive and covers every .so in the folder, including files left
        // there earlier; in plugin mode, that folder is the app's own native library directory.
        File[] soFiles = mSRSoUnzipDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(".so");
            }
        });
        if (soFiles == null) {
            throw new IllegalStateException("so文件缺失！！！");
        }
        StringBuffer soFileArrays = new StringBuffer();
        StringBuffer md5FileArrays = new StringBuffer();
        // Example: files /d/a.so and /d/b.so with hashes m1 and m2 give "/d/a.so,/d/b.so" and
        // "m1,m2"; no separator follows the last entry.
        for (int i = 0,n = soFiles.length;i < n;i++) {
            File f = soFiles[i];
            soFileArrays.append(f.getAbsolutePath());
            md5FileArrays.append(WLCGMD5Utils.getFileMD5(f));
            if (i < n -1) {
                soFileArrays.append(LOCAL_SOINFO_SPLIT);
                md5FileArrays.append(LOCAL_SOINFO_SPLIT);
            }
        }
        LocalSuperResolutionSoInfo localSuperResolutionSoInfo = new LocalSuperResolutionSoInfo();
        localSuperResolutionSoInfo.setVersion(entity.getRemoteSoVersion());
        localSuperResolutionSoInfo.setLoadSoName(entity.getLoadSoName());
        localSuperResolutionSoInfo.setSoParendDir(mSRSoUnzipDir.getAbsolutePath());
        localSuperResolutionSoInfo.setSoFileList(soFileArrays.toString());
        localSuperResolutionSoInfo.setSoFileMD5List(md5FileArrays.toString());

        // Assigned before the file write, so the model request uses the new record even if saving
        // it fails.
        mLocalSuperResolutionSoInfo = localSuperResolutionSoInfo;

        try {
            // Same path that initLocalSuperResolutionSoInfo reads; the record is encrypted with
            // the tenant key in local mode.
            File localSoInfoFile = new File(mContext.getFilesDir(), String.format("superScript/%s/superSoInfo.txt", mTenantKey));
            if (localSoInfoFile.exists()) {
                localSoInfoFile.delete();
            }
            WLCGFileUtils.writeInfo2File(localSoInfoFile, WLCGENCUtils.encryptByAES(GsonUtils.toJSONString(localSuperResolutionSoInfo), mTenantKey, EncryptModeEnum.METHODKEY_AESKEY_MD5, Base64ModeEnum.LOCAL_ENCRYPT_DECRYPT));
        } catch (Exception e) {
            Log.e(TAG, "gen localSRSoInfo file has exception: ", e);
        }
        if (delSRSoDownload) {
            try {
                file.delete();
                mSRSoDownloadDir.delete();
            } catch (Exception e) {
                Log.e(TAG, "删除SRSo file has exception: ", e);
            }
        }
    }

    /**
     * Returns true only when the path list and MD5 list have the same length and each listed file
     * exists and matches its MD5. For example, "a,b" against "m1" fails at once on the length
     * check. The first failure stops the loop and is reported as 6999.
     */
    private boolean checkLoalSoInfo() {
        boolean checkSucess = true;
        JSONObject jsonObject = null;
        if (mLocalSuperResolutionSoInfo == null) {
            Log.e(TAG, "本地没有超分so信息");
            return false;
        }
        String[] soPaths = mLocalSuperResolutionSoInfo.getSoFileList().split(LOCAL_SOINFO_SPLIT);
        String[] soMd5s = mLocalSuperResolutionSoInfo.getSoFileMD5List().split(LOCAL_SOINFO_SPLIT);
        if (soPaths.length != soMd5s.length) {
            Log.e(TAG, "soArrays-soMD5Arrays不匹配");
            checkSucess = false;
            jsonObject = WLCGConfigUtils.genErrorReportMsg(1411, "soArrays-soMD5Arrays不匹配:" + GsonUtils.toJSONString(mLocalSuperResolutionSoInfo),"");
        } else {
            for (int i = 0, n = soPaths.length; i < n; i++) {
                File f = new File(soPaths[i]);
                // The hash is computed before the existence check, but a missing file is still
                // reported as missing, because that check comes first.
                String fileMd5 = WLCGMD5Utils.getFileMD5(f);
                if (!f.exists()) {
                    Log.e(TAG, "so[" + f.getAbsolutePath() + "]不存在");
                    checkSucess = false;
                    jsonObject = WLCGConfigUtils.genErrorReportMsg(1411, "so[" + f.getAbsolutePath() + "]不存在","");
                    break;
                }
                if (!TextUtils.equals(fileMd5,soMd5s[i])) {
                    Log.e(TAG, "so[" + f.getAbsolutePath() + "]校验不通过");
                    checkSucess = false;
                    jsonObject = WLCGConfigUtils.genErrorReportMsg(1411, "so[" + f.getAbsolutePath() + "]校验不通过,fileMD5=" + fileMd5 + "-" + soMd5s[i],"");
                    break;
                }
            }
        }
        if (!checkSucess && jsonObject != null) {
            reportDot(6999, jsonObject.toString());
        }

        Log.d(TAG, "checkLoalSoInfo: " + checkSucess);
        return checkSucess;
    }

    /**
     * Leaves mLocalSuperResolutionSoInfo null when the file is absent or empty, or when decryption
     * or parsing throws; any such exception is only printed.
     */
    private void initLocalSuperResolutionSoInfo() {
        File localSoInfoFile = new File(mContext.getFilesDir(), String.format("superScript/%s/superSoInfo.txt", mTenantKey));
        if (!localSoInfoFile.exists()) {
            Log.w(TAG, "localSoInfoFile donot exists");
            return;
        }
        String content = WLCGFileUtils.readInfoFromFile(localSoInfoFile);
        if (TextUtils.isEmpty(content)) {
            Log.w(TAG, "localSoInfoFile content is empty");
            return;
        }
        try {
            String localInfo = WLCGENCUtils.decryptByAES(content, mTenantKey, EncryptModeEnum.METHODKEY_AESKEY_MD5, Base64ModeEnum.LOCAL_ENCRYPT_DECRYPT);
            mLocalSuperResolutionSoInfo = GsonUtils.parseObject(localInfo, LocalSuperResolutionSoInfo.class);
            "localSRSoInfo-->".concat(String.valueOf(localInfo));
            GameLog.debug();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false after reporting 6430 whenever a folder cannot be created or nativeLibraryDir
     * cannot be parsed. The download folder includes the version, but the unzip folder does not,
     * so a new version extracts over the old one.
     */
    private boolean checkDir(String version) {
        mSRSoDownloadDir = new File(mContext.getFilesDir(), String.format("superScript/%s/srso/download/%s", mTenantKey, version));
        boolean downloadFileExist = mSRSoDownloadDir.exists();
        if (!downloadFileExist) {
            Exception exception = null;
            try {
                downloadFileExist = mSRSoDownloadDir.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
                exception = e;
            }
            if (!downloadFileExist) {
                Log.e(TAG, mSRSoDownloadDir.getAbsolutePath() + "----mkdirs fail");
                JSONObject jsonObject = WLCGConfigUtils.genErrorReportMsg(-1011, "创建下载缓存文件夹[" + mSRSoDownloadDir.getAbsolutePath() + "]失败", exception);
                reportDot(6430, jsonObject.toString());
                return false;
            }
        }
        String dir = mContext.getApplicationInfo().nativeLibraryDir;
        Log.d(TAG, "nativeLibraryDir: " + dir);
        // A colon-separated nativeLibraryDir must split into exactly two parts; for example,
        // "/x:/y" selects "/x" as the unzip folder.
        if (dir.contains(":")) {//插件模式
            Log.d(TAG, "当前处于插件模式下");
            String[] nativeLdirs = dir.split(":");
            if (nativeLdirs == null || nativeLdirs.length != 2) {
                Log.e(TAG,"解析nativeLibraryDir失败：" + dir);
                String msg = "解析nativeLibraryDir失败：" + dir;
                JSONObject jsonObject = WLCGConfigUtils.genErrorReportMsg(-1011, msg, "");
                reportDot(6430, jsonObject.toString());
                return false;
            }
            mSRSoUnzipDir = new File(nativeLdirs[0]);
        } else {
            Log.d(TAG,"当前处于正常模式");
            mSRSoUnzipDir = new File(mContext.getFilesDir(), String.format("superScript/%s/srso/unzip", mTenantKey));
        }
        Log.d(TAG,"srso unzip---> "+mSRSoUnzipDir);
        Exception exception = null;
        boolean unzipDirExist = mSRSoUnzipDir.exists();
        if (!mSRSoUnzipDir.exists()) {
            try {
                unzipDirExist = mSRSoUnzipDir.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
                exception = e;
            }
            if (!unzipDirExist) {
                Log.e(TAG, mSRSoUnzipDir.getAbsolutePath() + "----mkdirs fail");
                JSONObject jsonObject = WLCGConfigUtils.genErrorReportMsg(-1011, "创建解压缓存文件夹[" + mSRSoUnzipDir.getAbsolutePath() + "]失败", exception);

                reportDot(6430, jsonObject.toString());
                return false;
            }
        }
        return true;
    }

    /**
     * Every report in this class goes through here to GameSdkManager's static reportDot.
     */
    private void reportDot(int code, String msg) {
        GameSdkManager.getInstance();
        GameSdkManager.reportDot(code, msg);
    }

}
