/*
 * Tests the splash's single cache slot "ad_cache" in CacheAdStore, which the splash reads and
 * SplashAdLoadServer fills. saveAd writes an image ad into the slot with a chosen age and image
 * state, and load shows a splash once on a new activity. Where the service must refill the slot,
 * the test runs the started services and waits on the store. The last test calls
 * ImageCacheUtil.preloadImages directly.
 */
package com.zero.tan.ad;

import android.app.Activity;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.zero.ta.common.adapter.ISplash;
import com.zero.ta.common.callback.OnSkipListener;
import com.zero.ta.common.callback.TaRequest;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.tan.HostTestBase;
import com.zero.tan.data.local.CacheAdStore;
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.data.remote.bean.CacheAdItem;
import com.zero.tan.service.SplashAdLoadServer;
import com.zero.tan.utils.ImageCacheUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import host.ExampleHost.PrintingListener;

import static host.ExampleHost.pump;
import static host.ExampleHost.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The one splash cache slot: expiry, no fill, a leftover entry, a restarted service, image preloading. */
public class SplashCacheTest extends HostTestBase {
    /**
     * The same image URL is used by saveAd and by the preload test.
     */
    static final String IMAGE = "http://img.ads.example/img/old-main.png?w=36&h=64&c=ff0000";
    /**
     * saveAd writes through its own CacheAdStore, and this instance reads the same slot back.
     */
    final CacheAdStore store = new CacheAdStore();
    final PrintingListener listener = new PrintingListener("splash");

    /** Puts an image ad of the placement "splash" in the slot, as the service saves one. */
    static AdItem saveAd(String cid, int startTime, boolean imageCached, long age) {
        AdItem ad = new AdItem();
        ad.setcId(cid);
        ad.setPlacementId("splash");
        ad.setMatType(1);
        ad.setIurl(IMAGE);
        ad.setLanding_url("http://landing.ads.example/landing/" + cid);
        ad.setSkipUrl("http://track.ads.example/track/skip?cid=" + cid);
        ad.setStartTime(startTime);
        // The creation time is now minus age in milliseconds, so age 0 is fresh.
        new CacheAdStore().saveCachedAd("ad_cache", new CacheAdItem(ad, imageCached, System.currentTimeMillis() - age));
        return ad;
    }

    /** A splash on the placement in a RelativeLayout, as the host gives it, loaded once. */
    static RelativeLayout load(String sid, PrintingListener listener, OnSkipListener skip) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container);
        ISplash splash = TanAdFactory.newInstance().getSplash(activity, container, sid);
        splash.setAdRequest(new TaRequest().setListener(listener));
        splash.setSkipListener(skip);
        splash.loadAd();
        return container;
    }

    @Test
    public void clearingASlotRemovesThatSlot() {
        // A separate slot name keeps this test away from "ad_cache".
        store.saveCachedAd("other_slot", new CacheAdItem(new AdItem(), true, System.currentTimeMillis()));
        store.clearCachedAd("other_slot");
        assertNull(store.getCachedAd("other_slot"));
    }

    @Test
    public void anAdOlderThanADayGivesAdExpireAndLeavesTheSlot() {
        // 25 hours is past one day, so the load reports the expiry error and the slot is cleared.
        saveAd("old", 5, true, 25L * 3600 * 1000);
        load("splash", listener, null);
        pump(() -> listener.has("onError"), 3000);
        assertEquals("onError -106 ad expired", listener.events.get(0));
        assertNull(store.getCachedAd("ad_cache"));
    }

    @Test
    public void aPlacementWithNoAdsLeavesTheSlotEmpty() {
        load("empty", listener, null);
        // The load starts the service, and runStartedServices runs it; the track it sends has
        // status "1001" and the slot stays empty.
        runStartedServices();
        assertTrue(pump(() -> server.hits("/tad/e2/track").size() > 0, 10000));
        assertTrue(server.hits("/tad/e2/track").get(0).body.contains("\"status\":\"1001\""));
        assertNull(store.getCachedAd("ad_cache"));
    }

    @Test
    public void aLeftoverAdWhoseImageFailedIsReplacedByTheNewOne() {
        // A fresh ad whose image was not cached gives "no ad"; the service run afterwards replaces
        // it with s1 and a cached image.
        saveAd("old", 5, false, 0);
        load("splash", listener, null);
        pump(() -> listener.has("onError"), 3000);
        assertEquals("onError -107 no ad", listener.events.get(0));
        runStartedServices();
        assertTrue(pump(() -> "s1".equals(store.getCachedAd("ad_cache").ad.getcId()), 10000));
        assertTrue(store.getCachedAd("ad_cache").imageCached);
    }

    @Test
    public void aSecondStartOfTheServiceCancelsTheRequestInFlight() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashAdLoadServer.class).putExtra("placementId", "splash");
        // Two startCommand calls, with start ids 1 and 2, reach the same service instance.
        Robolectric.buildService(SplashAdLoadServer.class, intent).create().startCommand(0, 1).startCommand(0, 2);
        assertTrue(pump(() -> store.getCachedAd("ad_cache") != null, 10000));
        // Waiting for 1000 ms with nothing to pass for lets late requests arrive before counting:
        // two ad requests but only one track.
        pump(() -> false, 1000);
        assertEquals(2, server.hits("/tad/v2").size());
        assertEquals(1, server.hits("/tad/e2/track").size());
    }

    @Test
    public void imagesPreloadWhenOneUrlIsEmpty() {
        final AtomicBoolean done = new AtomicBoolean();
        // The empty URL comes first; onSuccess must still fire, and a failure would only show as
        // the pump timing out.
        ImageCacheUtil.preloadImages(Arrays.asList("", IMAGE), new ImageCacheUtil.Callback() {
            @Override
            public void onSuccess() {
                done.set(true);
            }

            @Override
            public void onFailure(TaErrorCode errorCode) {
            }
        });
        assertTrue(pump(done::get, 5000));
    }
}
