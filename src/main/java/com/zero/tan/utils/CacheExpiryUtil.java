package com.zero.tan.utils;

import com.transsion.core.utils.EncoderUtil;
import com.zero.ta.common.util.AdLogUtil;

public class CacheExpiryUtil {
    /**
     * The expiry is stored in seconds. Keys are the encoded URL with a prefix, so different URLs
     * never share an entry.
     */
    public static void setExpires(String url, int lastModifiedTime) {
        AdPrefs.getAdSharedPreferences().putInt("expires_" + EncoderUtil.EncoderByAlgorithm(url), lastModifiedTime);
    }

    public static void updateLastModified(String url) {
        AdPrefs.getAdSharedPreferences().putLong("lastModified_" + EncoderUtil.EncoderByAlgorithm(url), System.currentTimeMillis());
    }

    public static boolean isExpired(String url) {
        long currentTime = System.currentTimeMillis();
        // Seconds are converted to milliseconds. For example, 3600 becomes 3,600,000 ms, one hour
        // after the last updateLastModified.
        long exps = AdPrefs.getAdSharedPreferences().getInt("expires_" + EncoderUtil.EncoderByAlgorithm(url), 0) * 1000L;
        AdLogUtil.TAN.d("exps is = " + exps);
        long lastModified = AdPrefs.getAdSharedPreferences().getLong("lastModified_" + EncoderUtil.EncoderByAlgorithm(url), 0);
        AdLogUtil.TAN.d("lastModified is = " + lastModified);
        // With nothing stored, both values are 0, so the URL always counts as expired.
        if (currentTime - lastModified >= exps)
            return true;
        else
            return false;
    }
}
