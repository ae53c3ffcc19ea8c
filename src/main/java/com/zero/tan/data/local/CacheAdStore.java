/*
 * Keeps one cached ad item per ad-type key in the SDK's shared preferences, stored as
 * Tson-serialized JSON. Saving overwrites the key, reading parses it back, and clearing removes
 * it.
 */
package com.zero.tan.data.local;

import android.text.TextUtils;

import com.transsion.json.Tson;
import com.zero.ta.common.util.AdLogUtil;
import com.zero.tan.data.remote.bean.CacheAdItem;
import com.zero.tan.utils.AdPrefs;

public class CacheAdStore {

    public CacheAdItem getCachedAd(String adType) {
        String cacheString = null;

        cacheString = AdPrefs.getAdSharedPreferences().getString(adType, null);
        // A missing key yields null here and the method returns null. Any stored string is handed
        // to Tson; a parse exception is logged and also returns null, so callers cannot tell the
        // two cases apart.
        if (null != cacheString || !TextUtils.isEmpty(cacheString)) {
            try {
                return Tson.fromJson(cacheString, CacheAdItem.class);
            } catch (Exception ex) {
                ex.printStackTrace();
                AdLogUtil.TAN.e("getString() :" + ex);
                return null;
            }
        }
        return null;
    }

    public void saveCachedAd(String adType, CacheAdItem adItem) {
        // A null item is only logged, and any entry already stored under the key stays in place.
        if (null != adItem) {
            try {
                String adItemJson = Tson.toJson(adItem);
                AdPrefs.getAdSharedPreferences().putString(adType, adItemJson);
                AdLogUtil.TAN.d("adItem save cache success");
            } catch (Exception ex) {
                ex.printStackTrace();
                AdLogUtil.TAN.e("save cache fail ,get String e:" + ex);
            }
        } else {
            AdLogUtil.TAN.e("adItem is null");
        }
    }

    public void clearCachedAd(String adType) {
        AdPrefs.getAdSharedPreferences().remove(adType);
    }

}
