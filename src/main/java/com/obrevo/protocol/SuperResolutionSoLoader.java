/*
 * Contract for fetching super-resolution library files per platform and returning stored local
 * version info, plus download format and tag prefix.
 */
package com.obrevo.protocol;

import android.content.Context;

import com.obrevo.entities.LocalSuperResolutionSoInfo;

public interface SuperResolutionSoLoader {

    public static final String SO_DOWNLOAD_URL_FORMAT = "https://files.example/%s/%s";
    public static final String TASK_TAG_PREFIX = "download_superscript_so";

    public void request(Context context, String platform);

    /**
     * 获取本地存储的超分版本信息
     */
    public LocalSuperResolutionSoInfo getLocalSuperResolutionSoInfo();
}
