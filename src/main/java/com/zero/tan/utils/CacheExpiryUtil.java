package com.zero.tan.utils;

import com.transsion.core.utils.EncoderUtil;
import com.zero.ta.common.util.AdLogUtil;

public class CacheExpiryUtil {
    /**
     * The expiry is stored in seconds. Keys are the encoded placement id with a prefix, so
     * different placement ids never share an entry.
     */
    public static void setExpires(String placementId, int expires) {
        AdPrefs.getAdSharedPreferences().putInt("expires_" + EncoderUtil.EncoderByAlgorithm(placementId), expires);
    }

    public static void updateLastModified(String placementId) {
        AdPrefs.getAdSharedPreferences().putLong("lastModified_" + EncoderUtil.EncoderByAlgorithm(placementId), System.currentTimeMillis());
    }

    public static boolean isExpired(String placementId) {
        long currentTime = System.currentTimeMillis();
        // Seconds are converted to milliseconds. For example, 3600 becomes 3,600,000 ms, one hour
        // after the last updateLastModified.
        long expiresMillis = AdPrefs.getAdSharedPreferences().getInt("expires_" + EncoderUtil.EncoderByAlgorithm(placementId), 0) * 1000L;
        AdLogUtil.TAN.d("exps is = " + expiresMillis);
        long lastModified = AdPrefs.getAdSharedPreferences().getLong("lastModified_" + EncoderUtil.EncoderByAlgorithm(placementId), 0);
        AdLogUtil.TAN.d("lastModified is = " + lastModified);
        // With nothing stored, both values are 0, so the placement id always counts as expired.
        if (currentTime - lastModified >= expiresMillis)
            return true;
        else
            return false;
    }
}
