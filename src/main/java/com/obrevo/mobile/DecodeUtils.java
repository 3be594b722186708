/*
 * Chooses a media decoder by MIME type and by whether it is a hardware or software codec. The
 * device's codec list is queried once into a static cache, with encoders removed. Each lookup then
 * scans the cache in platform order and returns the first decoder whose name prefix matches the
 * requested kind. A separate check asks the platform whether a chosen codec supports the
 * low-latency feature, which needs Android 11 (API 30).
 */
package com.obrevo.mobile;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.obrevo.mobile.entity.DecoderTypeEnum;
import com.obrevo.mobile.utils.TAGUtils;
import com.obrevo.mobile.view.MyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DecodeUtils {
    private final static String TAG = TAGUtils.buildLogTAG("DecodeUtils");
    private final static String SOFTWARE_DECODER_TAG_OMX = "omx.google.";
    private final static String SOFTWARE_DECODER_TAG_C2 = "c2.android.";

    /**
     * Lazily filled cache holding only decoders, shared by every lookup. It is null until the
     * first call to initMediaCodecList.
     */
    private static List<MediaCodecInfo> mDecoderCodecInfoList;

    /**
     * 查找指定解码器的 MediaCodecInfo 信息
     *
     * @param mime        媒体 mime
     * @param decoderType 指定的类型(硬解或软解)
     * @return 找到的mediaCodecInfo， 如果没有找到则返回null
     */
    public static MediaCodecInfo findDecoderMediaCodecInfo(String mime, DecoderTypeEnum decoderType) {
        // Must run before the scan, because the cache is null or empty until it is filled.
        initMediaCodecList();
        for (MediaCodecInfo codecInfo : mDecoderCodecInfoList) {
            if (checkDecoderMediaCodecInfo(codecInfo, mime, decoderType)) {
                return codecInfo;
            }
        }
        Log.e(TAG, "not find[" + mime + "] [" + decoderType.getName() + "], will retrun null!!!");
        return null;
    }

    /**
     * 检查是否符合要求的MediaCodecInfo
     *
     * @param codecInfo 待检查的CodecInfo
     * @param mime      类型,如 video/avc,video/hevc,audio/mp4a-latm,
     * @param flag      查找的需求: 硬解或软解
     * @return
     */
    private static boolean checkDecoderMediaCodecInfo(final MediaCodecInfo codecInfo, String mime, DecoderTypeEnum flag) {
        // Encoders are rejected here as well as when the cache is built, so codec infos passed in
        // from elsewhere are filtered too.
        if (codecInfo == null || TextUtils.isEmpty(mime) || codecInfo.isEncoder()) {
            return false;
        }
        final String name = codecInfo.getName();
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        final String nameLow = name.toLowerCase();
        // A codec can list several MIME types. The loop checks them all and matches
        // case-insensitively, so "VIDEO/AVC" matches "video/avc".
        for (String type : codecInfo.getSupportedTypes()) {
            if (TextUtils.isEmpty(type) || !type.equalsIgnoreCase(mime)) {
                continue;
            }

            switch (flag) {
                case HARDWARE:
                    // Hardware means a vendor name under the "omx." or "c2." prefixes that is not
                    // one of the platform software prefixes. For example,
                    // "OMX.qcom.video.decoder.avc" lowercases to "omx.qcom…" and counts as
                    // hardware. Names with neither prefix match neither kind.
                    if ((nameLow.startsWith("omx.") && !nameLow.startsWith(SOFTWARE_DECODER_TAG_OMX)) ||
                            (nameLow.startsWith("c2.") && !nameLow.startsWith(SOFTWARE_DECODER_TAG_C2))) {
                        return true;
                    }
                    break;
                case SOFTWARE:
                    // "c2.android.avc.decoder" and "omx.google.h264.decoder" are examples of names
                    // that count as software.
                    if (nameLow.startsWith(SOFTWARE_DECODER_TAG_OMX) || nameLow.startsWith(SOFTWARE_DECODER_TAG_C2)) {
                        return true;
                    }
                    break;
                default:
                    // Any enum value other than HARDWARE or SOFTWARE never matches.
                    return false;
            }
        }
        return false;
    }

    private static void initMediaCodecList() {
        if (mDecoderCodecInfoList == null) {
            mDecoderCodecInfoList = new ArrayList<>();
        }
        // 避免重复查询mediacodec info
        if (mDecoderCodecInfoList.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // REGULAR_CODECS lists only codecs suited to normal playback. Devices older than
                // Lollipop use the older index-based API instead.
                MediaCodecList mcl = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
                Collections.addAll(mDecoderCodecInfoList, mcl.getCodecInfos());
            } else {
                for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
                    mDecoderCodecInfoList.add(MediaCodecList.getCodecInfoAt(i));
                }
            }
            // An iterator is used so encoders can be removed during traversal without a
            // ConcurrentModificationException.
            Iterator<MediaCodecInfo> iterator = mDecoderCodecInfoList.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().isEncoder()) {
                    iterator.remove();
                }
            }

            for (MediaCodecInfo codecInfo : mDecoderCodecInfoList) {
                MyLog.d(TAG, "codeInfo=" + codecInfo.getName());
            }
        }
    }

    /**
     * 使用 API 查询是否支持低延迟模式
     *
     * @param codecInfo
     * @param mimeType  类型,如 video/avc,video/hevc,audio/mp4a-latm,
     * @return {@code true}：支持 <br> {@code false}: 不支持
     */
    public static boolean isSupportLowLatency(MediaCodecInfo codecInfo, String mimeType) {
        if (codecInfo == null || TextUtils.isEmpty(mimeType)) {
            Log.d(TAG, "isSupportLowLatency: codecInfo is null");
            return false;
        }

        // getCapabilitiesForType throws IllegalArgumentException when the codec does not support
        // the MIME type. The catch turns that into false.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
                boolean supportLowLatency = capabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_LowLatency);
                Log.d(TAG, "codec[" + codecInfo.getName() + "] mimeType[" + mimeType + "] support LowLatency = " + supportLowLatency);
                return supportLowLatency;
            } else {
                Log.w(TAG, "is below android [30] not support LowLatency");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
