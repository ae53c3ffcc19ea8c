// Stand-in for the outside library class com.transsion.core.utils.ScreenUtil: screen size, density and orientation.
package com.transsion.core.utils;

import com.transsion.core.CoreUtil;

public class ScreenUtil {

    public static int getWinWidth() {
        return CoreUtil.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWinHeight() {
        return CoreUtil.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDensityDpi() {
        return CoreUtil.getContext().getResources().getDisplayMetrics().densityDpi;
    }

    /** Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2). */
    public static int getScreenOrientation() {
        return CoreUtil.getContext().getResources().getConfiguration().orientation;
    }
}
