// Stand-in for the outside library class com.transsion.core.utils.AppUtil: the host app's package name, label and version code.
package com.transsion.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.transsion.core.CoreUtil;

public class AppUtil {

    public static String getPkgName() {
        return CoreUtil.getContext().getPackageName();
    }

    public static String getAppName() {
        Context context = CoreUtil.getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static int getVersionCode() {
        Context context = CoreUtil.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
