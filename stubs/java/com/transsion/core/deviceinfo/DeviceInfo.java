// Stand-in for the outside library class com.transsion.core.deviceinfo.DeviceInfo: device identifiers read from the Android APIs.
package com.transsion.core.deviceinfo;

import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.transsion.core.CoreUtil;

public class DeviceInfo {

    private static TelephonyManager telephony() {
        return (TelephonyManager) CoreUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getIMEI() {
        try {
            String id = telephony().getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getIMSI() {
        try {
            String id = telephony().getSubscriberId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getAndroidID() {
        String id = Settings.Secure.getString(CoreUtil.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getSimOperator() {
        String operator = telephony().getSimOperator();
        return operator == null ? "" : operator;
    }

    /** The advertising id comes from Google Play services, which this build does not have. */
    public static String getGAId() {
        return "";
    }

    public static boolean isPad() {
        int size = CoreUtil.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
