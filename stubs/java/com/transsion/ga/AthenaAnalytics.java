// Stand-in for the outside analytics service com.transsion.ga.AthenaAnalytics, which is not rebuilt: it logs each event.
package com.transsion.ga;

import android.content.Context;
import android.util.Log;

import com.transsion.athena.data.TrackData;

public class AthenaAnalytics {
    private static final String TAG = "AthenaAnalytics";
    private static final AthenaAnalytics instance = new AthenaAnalytics();

    public static void init(Context context, String appName, int appId, boolean debug) {
        Log.i(TAG, "init app=" + appName + " appId=" + appId + " debug=" + debug);
    }

    public static void setTest(boolean test) {
        Log.i(TAG, "test=" + test);
    }

    public static AthenaAnalytics getInstance(int tid) {
        return instance;
    }

    public void track(String event, TrackData data, int tid) {
        Log.i(TAG, "tid=" + tid + " event=" + event + " data=" + data);
    }
}
