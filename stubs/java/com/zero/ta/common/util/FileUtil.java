// Stand-in for the outside library class com.zero.ta.common.util.FileUtil: the app's cache directory.
package com.zero.ta.common.util;

import com.transsion.core.CoreUtil;

public class FileUtil {

    public static String getAppDateCachePath() {
        return CoreUtil.getContext().getCacheDir().getAbsolutePath();
    }
}
