package com.zero.tan.data.remote.bean;

import com.zero.ta.common.util.AdLogUtil;

/**
 * A class to warp the data that needs to be cached
 */
public class CacheAdItem {
    private static final String TAG = "CacheAd";
    public AdItem ad;
    public boolean imageCached;
    public long timestamp;

    public CacheAdItem() {
    }

    public CacheAdItem(AdItem ad, boolean imageCached, long timestamp) {
        this.ad = ad;
        this.imageCached = imageCached;
        this.timestamp = timestamp;
    }

    //The cache expires once it is more than 24 hours old
    public boolean isExpire() {
        // timestamp is in epoch milliseconds; 24 hours is 86,400,000 ms, which still fits in int.
        // A timestamp in the future gives a negative age, so the item counts as fresh. Each
        // expired check logs an error.
        boolean expire = (System.currentTimeMillis() - timestamp) > 1000 * 60 * 60 * 24;
        if (expire) {
            AdLogUtil.TAN.e("ad cache is expire");
        }
        return expire;
    }

}
