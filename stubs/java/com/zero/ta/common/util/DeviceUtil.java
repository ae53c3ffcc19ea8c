// Stand-in for the outside library class com.zero.ta.common.util.DeviceUtil: hashed device id and locale.
package com.zero.ta.common.util;

import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.core.utils.EncoderUtil;

import java.util.Locale;

public class DeviceUtil {

    /** MD5 of the Android id. */
    public static String getUniqueID() {
        return EncoderUtil.EncoderByAlgorithm(DeviceInfo.getAndroidID());
    }

    /** Language code, e.g. "en". */
    public static String getLocale() {
        return Locale.getDefault().getLanguage();
    }

    /** Full locale, e.g. "en_US". */
    public static String getLocaleString() {
        return Locale.getDefault().toString();
    }
}
