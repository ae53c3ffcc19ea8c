/*
 * Drives one splash placement through two loads on a Robolectric activity. The first load finds an
 * empty cache and reports error -107, while the started service fetches and stores an ad with its
 * image. The second load shows that cached ad, empties the cache and triggers a refill. Every step
 * polls the listener's event list and the server hit log through pump, so the assertions depend on
 * this order of calls.
 */
package com.zero.tan.ad;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zero.iad.core.R;
import com.zero.ta.common.adapter.ISplash;
import com.zero.ta.common.callback.TaRequest;
import com.zero.tan.HostTestBase;
import com.zero.tan.data.local.CacheAdStore;
import com.zero.tan.widget.CountTimeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import host.ExampleHost.PrintingListener;

import static host.ExampleHost.pump;
import static host.ExampleHost.runStartedServices;
import static host.ExampleHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash job as a host runs it: the first load fills the cache, the next shows the ad. */
public class SplashJobTest extends HostTestBase {

    @Test
    public void firstLoadFillsTheCacheAndTheNextShowsTheAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout container = new RelativeLayout(activity);
        activity.setContentView(container);
        PrintingListener listener = new PrintingListener("splash");
        ISplash splash = TanAdFactory.newInstance().getSplash(activity, container, "splash");
        splash.setAdRequest(new TaRequest().setListener(listener));

        splash.loadAd();
        pump(() -> listener.has("onError"), 3000);
        assertEquals("onError -107 no ad", listener.events.get(0));
        // Robolectric does not run started services by itself, so without this call the cache
        // would never fill and the next pump would time out.
        runStartedServices();
        CacheAdStore store = new CacheAdStore();
        assertTrue(pump(() -> store.getCachedAd("ad_cache") != null, 10000));
        assertTrue(store.getCachedAd("ad_cache").imageCached);
        // The first request recorded for the cache fetch must carry ad_type=3 in its body.
        assertTrue(server.hits("/tad/v2").get(0).body.contains("ad_type=3"));

        splash.loadAd();
        assertTrue(pump(() -> listener.has("onAdShow") && !server.hits("/track/imp").isEmpty(), 10000));
        assertTrue(listener.has("onAdLoaded"));
        // The container's children are the ad image at index 0, the ad icon drawable at index 1
        // and the countdown view at index 2. The countdown must read a value from one to five
        // seconds followed by "| Skip".
        assertTrue(container.getChildAt(0) instanceof ImageView);
        assertEquals(R.drawable.ad_icon, shadowOf(((ImageView) container.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertTrue(((CountTimeView) container.getChildAt(2)).getText().toString().matches("[1-5]s \\| Skip"));
        // Showing the ad takes it out of the cache, so the store stays empty until the second
        // runStartedServices fetches a new one.
        assertNull(store.getCachedAd("ad_cache"));
        runStartedServices();
        assertTrue(pump(() -> store.getCachedAd("ad_cache") != null, 10000));

        // Tapping the ad image must fire onAdClicked and a click tracker hit, then start the
        // landing activity with the s1 landing URL.
        tap(container.getChildAt(0));
        assertTrue(pump(() -> listener.has("onAdClicked") && !server.hits("/track/click").isEmpty(), 5000));
        Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://landing.ads.example/landing/s1", landing.getDataString());
    }
}
