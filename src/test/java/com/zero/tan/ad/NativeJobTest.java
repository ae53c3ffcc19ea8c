/*
 * Tests the native lifecycle end to end, for one native ad and for TanNativeGroup. Each test
 * loads, takes TaNativeInfo objects from the listener, and builds a view for each with
 * nativeLayout. The view is added to a container before it is registered, so that an impression
 * can be tracked. The test then waits for impressions, taps a view, checks the click track and the
 * landing intent, and finally checks that unregistering or destroying removes the click listener.
 */
package com.zero.tan.ad;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.zero.ta.common.adapter.INative;
import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.callback.TaRequest;
import com.zero.tan.HostTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import host.ExampleHost.PrintingListener;

import static host.ExampleHost.container;
import static host.ExampleHost.nativeLayout;
import static host.ExampleHost.pump;
import static host.ExampleHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The native and native-group jobs, as a host runs them against the stand-in server. */
public class NativeJobTest extends HostTestBase {

    @Test
    public void nativeLoadsShowsClicksAndUnregisters() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PrintingListener listener = new PrintingListener("native");
        INative ad = TanAdFactory.newInstance().getNative(activity, "native", 3);
        ad.setAdRequest(new TaRequest().setListener(listener));
        ad.loadAd();
        assertTrue(pump(() -> listener.has("onAdLoaded"), 15000));
        TaNativeInfo info = listener.infos.get(0);
        assertEquals("First native", info.getTitle());
        assertEquals("A plain native ad", info.getDescription());
        assertEquals("Install", info.getAdCallToAction());
        // The icon drawable is already set when onAdLoaded fires, and the main image was requested
        // exactly once.
        assertNotNull(info.getIconImage().getDrawable());
        assertEquals(1, server.hits("/img/n1-image").size());

        View view = nativeLayout(activity, info);
        container(activity).addView(view);
        // Registration happens after the view is attached to the container; the impression is
        // awaited only from this point.
        ad.registerView(view, info);
        assertTrue(pump(() -> listener.has("onAdShow") && server.hits("/track/imp").size() == 1, 5000));
        tap(view);
        assertTrue(pump(() -> server.hits("/track/click").size() == 1, 5000));
        // The click callback names the info's title, so the test knows which ad the click belonged
        // to.
        assertTrue(listener.has("onAdClicked(info) First native"));
        // The click URL must not contain "xy".
        assertFalse(server.hits("/track/click").get(0).uri.contains("xy"));
        assertEquals("http://landing.ads.example/landing/n1",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        ad.unregisterView(info);
        // unregisterView takes the click listener off the view it registered.
        assertFalse(view.hasOnClickListeners());
    }

    @Test
    public void nativeGroupLoadsEveryAdAndTracksEachRegisteredOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PrintingListener listener = new PrintingListener("group");
        TanNativeGroup group = new TanNativeGroup(activity, "native", 3);
        group.setAdRequest(new TaRequest().setListener(listener));
        group.loadAd();
        assertTrue(pump(() -> listener.has("onAdLoaded"), 15000));
        // the third ad has neither icon nor main image
        assertTrue(listener.has("onAdLoaded(list) 3"));

        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        container(activity).addView(list);
        List<View> views = new ArrayList<>();
        // Each view is attached to the list before it is registered, and views are kept by index
        // so the second one can be tapped.
        for (TaNativeInfo info : listener.infos) {
            views.add(nativeLayout(activity, info));
            list.addView(views.get(views.size() - 1));
            group.registerView(views.get(views.size() - 1), info);
        }
        // One impression is tracked for each registered view, three in all.
        assertTrue(pump(() -> server.hits("/track/imp").size() == 3, 5000));
        tap(views.get(1));
        assertTrue(pump(() -> server.hits("/track/click").size() == 1, 5000));
        // Tapping the second view must track the second ad, cid n2.
        assertTrue(server.hits("/track/click").get(0).uri.contains("cid=n2"));
        assertTrue(listener.has("onAdClicked"));
        assertEquals("http://landing.ads.example/landing/n2",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertTrue(logged("AthenaAnalytics", "event=imp", "pid=native"));

        group.destroy();
        // Destroying the group also clears the click listener of the first registered view.
        assertFalse(views.get(0).hasOnClickListeners());
    }
}
