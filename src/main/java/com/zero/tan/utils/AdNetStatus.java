/*
 * Reports network state and an ad no-fill switch as SDK values, using NetUtil and the shared ad
 * preferences.
 */
package com.zero.tan.utils;

import com.transsion.core.utils.NetUtil;
import com.zero.ta.common.constant.TaErrorCode;

public class AdNetStatus {
    // maps the NetUtil network type to the SDK's network code
    public static int getNetworkCode() {
        int type = NetUtil.getNetworkType();
        int result;
        switch (type) {
            case -101:
                // -101 is the only input that maps to 2; unknown types fall to 0 like -1 and 0.
                result = 2;
                break;
            case -1:
                result = 0;
                break;
            case 0:
                result = 0;
                break;
            case 1:
                result = 4;
                break;
            case 2:
                result = 5;
                break;
            case 3:
                result = 6;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    public static TaErrorCode getNoFillError() {
        // The stored ad_flag defaults to 1. Only a stored 2 produces the no-fill error; every
        // other value returns null.
        long flag = AdPrefs.getAdSharedPreferences().getInt("ad_flag", 1);
        if (flag == 2L) {
            return TaErrorCode.ADMEDIA_NO_FILL;
        }
        return null;
    }
}
