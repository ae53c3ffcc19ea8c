// Stand-in for the outside library class com.zero.ta.common.util.AdLogUtil: tagged loggers over android.util.Log.
package com.zero.ta.common.util;

import android.util.Log;

public class AdLogUtil {
    public static final AdLogUtil TAN = new AdLogUtil("TAN");
    public static final AdLogUtil ADX = new AdLogUtil("ADX");

    private final String tag;

    private AdLogUtil(String tag) {
        this.tag = tag;
    }

    public void d(String msg) {
        Log.d(tag, msg);
    }

    public void w(String msg) {
        Log.w(tag, msg);
    }

    public void e(String msg) {
        Log.e(tag, msg);
    }
}
