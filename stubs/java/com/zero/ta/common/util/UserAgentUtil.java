// Stand-in for the outside library class com.zero.ta.common.util.UserAgentUtil: the device's HTTP user agent.
package com.zero.ta.common.util;

import android.os.Build;

public class UserAgentUtil {

    /** The system's http.agent, or the same Dalvik form built from Build values. */
    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        if (agent != null && agent.length() > 0) {
            return agent;
        }
        return "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")";
    }
}
