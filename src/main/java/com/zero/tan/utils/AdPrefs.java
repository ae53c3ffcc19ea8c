/*
 * Gives every caller the single named preferences store used for ad flags.
 */
package com.zero.tan.utils;

import com.transsion.core.utils.SharedPreferencesUtil;

public class AdPrefs {

    public static SharedPreferencesUtil getAdSharedPreferences() {
        return SharedPreferencesUtil.getInstance("ZERO_AD_SDK_SP_NAME");
    }
}
