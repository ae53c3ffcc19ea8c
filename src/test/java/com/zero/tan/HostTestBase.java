package com.zero.tan;

import com.transsion.core.utils.EncoderUtil;
import com.zero.ta.common.callback.TaRequest;
import com.zero.tan.config.TanManager;
import com.zero.tan.utils.CacheExpiryUtil;
import com.zero.tan.utils.DiskCacheUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import adserver.AdServer;
import host.ExampleHost;
import host.ExampleHost.PrintingListener;

import static host.ExampleHost.pump;
import static org.junit.Assert.assertTrue;

/**
 * Starts the ad server stand-in and the SDK as the example host does, before each test, on a
 * fresh TanManager config (the SDK keeps it in a static that only the first init sets).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class HostTestBase {
    protected AdServer server;

    @Before
    public void startHost() throws Exception {
        resetSdk();
        server = ExampleHost.startHost(AdServer.DEFAULT_INVENTORY);
    }

    /** Drops the config an earlier test's TanManager.init left. */
    public static void resetSdk() throws Exception {
        Field config = TanManager.class.getDeclaredField("adConfig");
        config.setAccessible(true);
        config.set(null, null);
    }

    /** An answer whose one ad has neither image nor html, so it cannot show. */
    protected static final String AD_WITHOUT_CONTENT = "{\"id\":\"r1\",\"seatbid\":[{\"bid\":[{\"id\":\"1\",\"cid\":\"c1\",\"ext\":{\"source\":1}}]}]}";

    /**
     * Puts an answer in the placement's disk cache, fresh for an hour, as ext.offline leaves it.
     * The disk cache outlives a test, so each test caches under a placement of its own.
     */
    protected static void cache(String sid, String answer) {
        DiskCacheUtil.getInstance().putString(EncoderUtil.EncoderByAlgorithm(sid), answer);
        CacheExpiryUtil.setExpires(sid, 3600);
        CacheExpiryUtil.updateLastModified(sid);
    }

    /**
     * Loads once with a 1 ms timeout, which the load misses, then caches AD_WITHOUT_CONTENT for the
     * placement and loads again with 300 ms, leaving the listener's events for the caller to check.
     */
    protected void timeOutThenLoadFromCache(String sid, TaRequest request, Runnable loadAd) {
        PrintingListener listener = (PrintingListener) request.getListener();
        request.setScheduleTime(1);
        loadAd.run();
        assertTrue(pump(() -> listener.has("onTimeOut") && !server.hits("/tad/v2").isEmpty(), 15000));
        pump(() -> false, 500);
        cache(sid, AD_WITHOUT_CONTENT);
        request.setScheduleTime(300);
        loadAd.run();
        pump(() -> false, 1000);
    }

    /** Whether one log entry under the tag holds every part. */
    protected static boolean logged(String tag, String... parts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            boolean all = true;
            for (String part : parts) {
                all &= item.msg.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
