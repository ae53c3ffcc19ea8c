/*
 * Tests the banner's disk cache through the public IBanner path and also directly through AdLoad
 * and CacheExpiryUtil. Each banner test builds a fresh activity and banner with the helper, calls
 * loadAd, and pumps until the shared PrintingListener records the event it waits for. It then
 * counts the requests the inherited server recorded per path. The expiry test writes and clears an
 * entry itself and checks expiry between the steps.
 */
package com.zero.tan.ad;

import android.app.Activity;
import android.widget.FrameLayout;

import com.transsion.core.utils.EncoderUtil;
import com.zero.ta.common.adapter.IBanner;
import com.zero.ta.common.callback.TaRequest;
import com.zero.tan.HostTestBase;
import com.zero.tan.ad.load.AdLoad;
import com.zero.tan.utils.CacheExpiryUtil;
import com.zero.tan.utils.DiskCacheUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import host.ExampleHost;
import host.ExampleHost.PrintingListener;

import static host.ExampleHost.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The banner's disk cache: what ext.offline stores, when it expires, and what a bad entry does. */
public class BannerCacheTest extends HostTestBase {
    /**
     * JUnit makes a new instance for each test method, so every load within one test reports into
     * this one event list.
     */
    private final PrintingListener listener = new PrintingListener("banner");

    private IBanner banner(String sid) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = ExampleHost.container(activity);
        IBanner banner = TanAdFactory.newInstance().getBanner(activity, container, sid);
        // Each call builds its own activity and container, but every banner it returns reports to
        // the same listener.
        banner.setAdRequest(new TaRequest().setListener(listener).setScheduleTime(5000));
        return banner;
    }

    @Test
    public void offlineAnswerServesTheNextLoadFromDiskAndCountsIt() {
        IBanner banner = banner("banner_offline");
        banner.loadAd();
        assertTrue(pump(() -> listener.has("onAdShow"), 15000));
        // Clearing the events means the next onAdShow can only come from the second load.
        listener.events.clear();
        banner.loadAd();
        assertTrue(pump(() -> listener.has("onAdShow") && server.hits("/track/imp").size() == 2, 5000));
        // Two impressions but still one ad request, so the second show was served without going
        // back to the server.
        assertEquals(1, server.hits("/tad/v2").size());
        // The second impression ends with cache_num=1, which is what the cached show adds to the
        // tracking URL.
        assertTrue(server.hits("/track/imp").get(1).uri.endsWith("&cache_num=1"));
        // The offline track can arrive after the impression, so it gets its own wait.
        assertTrue(pump(() -> !server.hits("/track/offline").isEmpty(), 3000));
        assertTrue(server.hits("/track/offline").get(0).uri.endsWith("&cache_num=1"));
    }

    @Test
    public void unusableEntryIsClearedAndTheAdComesFromTheServer() {
        // The entry "{}" holds no ad, so the load has to reject it and ask the server.
        cache("banner_image", "{}");
        banner("banner_image").loadAd();
        assertTrue(listener.events.toString(), pump(() -> listener.has("onAdShow"), 15000));
        assertEquals(1, server.hits("/tad/v2").size());
        // Entries are keyed by the encoded placement id, so a null here means the bad entry was
        // removed.
        assertNull(DiskCacheUtil.getInstance().getString(EncoderUtil.EncoderByAlgorithm("banner_image")));
    }

    @Test
    public void entryLivesForItsExpiryUntilCleared() throws Exception {
        AdLoad load = new AdLoad(RuntimeEnvironment.getApplication(), "p1", 1);
        // Before any addCache, a placement with nothing stored counts as expired.
        assertTrue(CacheExpiryUtil.isExpired("p1"));
        load.addCache(3600, "{\"id\":\"r1\"}");
        assertFalse(CacheExpiryUtil.isExpired("p1"));
        // clearCache with the same JSON removes both the expiry and the stored string.
        load.clearCache("{\"id\":\"r1\"}");
        assertTrue(CacheExpiryUtil.isExpired("p1"));
        assertNull(DiskCacheUtil.getInstance().getString(EncoderUtil.EncoderByAlgorithm("p1")));

        load.addCache(1, "{\"id\":\"r2\"}");
        // The 1100 ms sleep must outlast an expiry of 1, in contrast to the 3600 used above.
        Thread.sleep(1100);
        assertTrue(CacheExpiryUtil.isExpired("p1"));
    }
}
