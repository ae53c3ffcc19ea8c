// Stand-in for the outside library class com.transsion.core.CoreUtil: holds the application Context and the debug flag.
package com.transsion.core;

import android.content.Context;

public class CoreUtil {
    private static Context context;
    private static boolean debug;

    /** Called by the host before the SDK is used; the SDK itself never sets the context. */
    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }
}
