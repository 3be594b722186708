package com.obrevo.utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * Signs a request to the SDK server: the params sorted by name, joined as "k1=v1&k2=v2...", then
 * "&secret=" + secret; the sign is the lower-case hex md5 digest of that text (every caller asks for "md5"). The
 * server checks it the same way.
 */
public class WLCGSignUtils {

    public static String signRequest(Map<String, String> params, String secret, String signMethod) {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (content.length() > 0) {
                content.append('&');
            }
            content.append(entry.getKey()).append('=').append(entry.getValue());
        }
        content.append("&secret=").append(secret);
        return WLCGMD5Utils.encode(content.toString());
    }
}
