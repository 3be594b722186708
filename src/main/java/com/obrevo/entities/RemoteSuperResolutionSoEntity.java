/*
 * Describes a downloadable native library: its load name, remote path, version, MD5, required CPU
 * type and model info. checkSelf decides whether the entry is usable by requiring five of these
 * six fields to be non-empty.
 */
package com.obrevo.entities;

import android.text.TextUtils;

public class RemoteSuperResolutionSoEntity {
    //so的本地名称 不带后缀名 不带“lib”前缀
    private String loadSoName;
    //so远程下载路径 带后缀 带“lib"前缀
    private String remoteSoPath;
    //so文件的远程版本 用于检查更新
    private String remoteSoVersion;
    //so文件入本地存储前 校验md5
    private String remoteSoMd5;
    //下载前 检测cpu架构
    private String cpuType;
    private String modelInfo;

    public String getLoadSoName() {
        return loadSoName==null?"":loadSoName;
    }

    public void setLoadSoName(String loadSoName) {
        this.loadSoName = loadSoName;
    }

    public String getRemoteSoPath() {
        return remoteSoPath==null?"":remoteSoPath;
    }

    public void setRemoteSoPath(String remoteSoPath) {
        this.remoteSoPath = remoteSoPath;
    }

    public String getRemoteSoVersion() {
        return remoteSoVersion==null?"":remoteSoVersion;
    }

    public void setRemoteSoVersion(String remoteSoVersion) {
        this.remoteSoVersion = remoteSoVersion;
    }

    public String getRemoteSoMd5() {
        return remoteSoMd5==null?"":remoteSoMd5;
    }

    public void setRemoteSoMd5(String remoteSoMd5) {
        this.remoteSoMd5 = remoteSoMd5;
    }

    public String getCpuType() {
        return cpuType==null?"":cpuType;
    }

    public void setCpuType(String cpuType) {
        this.cpuType = cpuType;
    }

    /**
     * Unlike the other getters, this returns null when unset, and modelInfo is also left out of
     * checkSelf.
     */
    public String getModelInfo() {
        return modelInfo;
    }

    public void setModelInfo(String modelInfo) {
        this.modelInfo = modelInfo;
    }

    // 数据合格检查
    public boolean checkSelf(){
        // TextUtils.isEmpty treats null and "" alike. So an entry with the five required fields
        // set passes even when modelInfo is null, while one with remoteSoMd5 set to "" fails.
        return !(TextUtils.isEmpty(loadSoName)||
                TextUtils.isEmpty(remoteSoPath)||
                TextUtils.isEmpty(remoteSoVersion)||
                TextUtils.isEmpty(remoteSoMd5)||
                TextUtils.isEmpty(cpuType));
    }
}
