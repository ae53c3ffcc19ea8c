/*
 * Checks an installed package's version code against a minimum, and returns the SDK version
 * string.
 */
package com.zero.tan.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

public class SdkUtil {

    public static boolean isPackageVersionAtLeast(Context context, String packageName, int versionCode) {

        PackageInfo packageInfo = null;
        // Any lookup failure, such as a missing package, leaves packageInfo null and gives false;
        // version 10 against a minimum of 10 gives true.
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
        }

        if (packageInfo != null)
            if (packageInfo.versionCode >= versionCode) {
                return true;
            }
        return false;
    }

	public static String getSdkVersion() {
		String version = "3.3.0.04";
		if (version.endsWith("-SNAPSHOT")) {
			version = version.substring(0, version.indexOf("-"));
		}
		return version;
	}

}
