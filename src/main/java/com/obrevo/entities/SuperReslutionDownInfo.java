/*
 * Pairs a SuperResolutionInfo with a File; the constructor sets both, and each setter swaps one
 * reference without touching the other.
 */
package com.obrevo.entities;

import java.io.File;

public class SuperReslutionDownInfo {
    private SuperResolutionInfo mSuperResolutionInfo;
    private File file;

    /**
     * Neither argument is checked, so either field may hold null.
     */
    public SuperReslutionDownInfo(SuperResolutionInfo mSuperResolutionInfo, File file) {
        this.mSuperResolutionInfo = mSuperResolutionInfo;
        this.file = file;
    }

    public SuperResolutionInfo getSuperResolutionInfo() {
        return mSuperResolutionInfo;
    }

    public void setSuperResolutionInfo(SuperResolutionInfo mSuperResolutionInfo) {
        this.mSuperResolutionInfo = mSuperResolutionInfo;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
