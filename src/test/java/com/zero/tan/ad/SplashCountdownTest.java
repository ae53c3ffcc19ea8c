/*
 * Tests the countdown that a splash shows with a cached ad. Each test puts an ad with a cached
 * image into the slot through SplashCacheTest.saveAd and loads the splash. It then works with
 * child 2 of the container, the CountTimeView, either tapping it to skip or waiting for the time
 * to run out.
 */
package com.zero.tan.ad;

import android.widget.RelativeLayout;

import com.zero.ta.common.callback.OnSkipListener;
import com.zero.tan.HostTestBase;
import com.zero.tan.widget.CountTimeView;

import org.junit.Test;

import host.ExampleHost.PrintingListener;

import static host.ExampleHost.pump;
import static host.ExampleHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The splash countdown shown with a cached ad: skip and the end of the time. */
public class SplashCountdownTest extends HostTestBase {
    final PrintingListener listener = new PrintingListener("splash");
    /**
     * Both skip callbacks write into the listener's event list, so has() can check them alongside
     * the ad events.
     */
    final OnSkipListener skip = new OnSkipListener() {
        @Override
        public void onTimeReach() {
            listener.events.add("onTimeReach");
        }

        @Override
        public void onClick() {
            listener.events.add("onSkipClick");
        }
    };

    @Test
    public void theSkipControlTellsTheListenerAndHitsTheSkipUrl() {
        SplashCacheTest.saveAd("c1", 5, true, 0);
        RelativeLayout container = SplashCacheTest.load("splash", listener, skip);
        assertTrue(pump(() -> listener.has("onAdShow"), 5000));
        // Child 2 of the container is the countdown view, which also works as the skip control.
        tap(container.getChildAt(2));
        assertTrue(pump(() -> !server.hits("/track/skip").isEmpty(), 5000));
        // The recorded URI holds only the path and query, matching the skip URL that saveAd builds
        // for c1.
        assertEquals("/track/skip?cid=c1", server.hits("/track/skip").get(0).uri);
        assertTrue(listener.has("onSkipClick"));
        // Skipping must not also report that the time ran out.
        assertFalse(listener.has("onTimeReach"));
    }

    @Test
    public void theCountdownEndsAfterTheAdsStartTime() {
        // A start time of 2 makes the countdown end after more than one second; it finishes on "0s
        // | Skip".
        SplashCacheTest.saveAd("c1", 2, true, 0);
        RelativeLayout container = SplashCacheTest.load("splash", listener, skip);
        assertTrue(pump(() -> listener.has("onAdShow"), 5000));
        long shown = System.currentTimeMillis();
        assertTrue(pump(() -> listener.has("onTimeReach"), 5000));
        assertTrue(System.currentTimeMillis() - shown > 1000);
        assertEquals("0s | Skip", ((CountTimeView) container.getChildAt(2)).getText().toString());
    }
}
