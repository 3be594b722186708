/*
 * Declares the fetch of the super-resolution library for an app key and access to the local copy's
 * info. It also holds the tag prefix and URL format constants that callers share.
 */
package com.obrevo.protocol;

import android.content.Context;

import com.obrevo.entities.LocalSuperResolutionSoInfo;

public interface SuperResolutionSoProvider {
    String TASK_TAG_PREFIX = "download_superscript_so";
    /**
     * The format takes two %s values, filled in order by String.format.
     */
    String SO_DOWNLOAD_URL_FORMAT = "https://so-files.example/%s/%s";

    void request(Context context, String appKey);

    LocalSuperResolutionSoInfo getLocalSuperResolutionSoInfo();
}
