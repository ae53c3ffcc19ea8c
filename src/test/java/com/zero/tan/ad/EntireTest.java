/*
 * Tests full-screen ads built by TanAdFactory inside a RelativeLayout box that is added to the
 * host container. showFromCache loads twice. The first load only fills the disk cache and must not
 * report onAdLoaded. The second load shows the ad, and showFromCache then marks its page as
 * loaded. Later tests tap children of the box by index and also cover timeouts, package checks, a
 * view destroyed before its page finishes, and argument checks.
 */
package com.zero.tan.ad;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.transsion.core.utils.EncoderUtil;
import com.zero.ta.common.adapter.IEntire;
import com.zero.ta.common.callback.OnSkipListener;
import com.zero.ta.common.callback.TaRequest;
import com.zero.tan.HostTestBase;
import com.zero.tan.ad2.NativeAdView;
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.utils.DiskCacheUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import host.ExampleHost;
import host.ExampleHost.PrintingListener;

import static host.ExampleHost.pump;
import static host.ExampleHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Full-screen ads through TanAdFactory: shown from the cache a first load fills. */
public class EntireTest extends HostTestBase {
    private final PrintingListener listener = new PrintingListener("entire");
    /**
     * Each entire() call replaces this, so it always refers to the container of the most recent
     * ad.
     */
    private RelativeLayout box;

    private IEntire entire(String sid) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        box = new RelativeLayout(host);
        ExampleHost.container(host).addView(box);
        return TanAdFactory.newInstance().getEntire(host, box, sid, 360, 640);
    }

    private IEntire showFromCache(String sid, int seconds) {
        IEntire entire = entire(sid);
        entire.setShowSecondsTime(seconds);
        entire.setSkipListener(new OnSkipListener() {
            // Only the skip click is recorded, in the same list as the ad callbacks, so its order
            // against them can be checked.
            @Override public void onTimeReach() { }
            @Override public void onClick() { listener.events.add("skip"); }
        });
        entire.setAdRequest(new TaRequest().setListener(listener));
        entire.loadAd();
        String key = EncoderUtil.EncoderByAlgorithm(sid);
        // The key is derived exactly as the store derives it, so a non-null string means the first
        // load has cached the answer.
        assertTrue(pump(() -> DiskCacheUtil.getInstance().getString(key) != null, 10000));
        assertFalse(listener.has("onAdLoaded"));

        entire.loadAd();
        // After the second load, child 0 of the box is the ad view; pageLoaded finishes its page
        // before the wait for onAdShow.
        ExampleHost.pageLoaded(box.getChildAt(0));
        assertTrue(pump(() -> listener.has("onAdShow") && server.hits("/track/imp").size() == 1, 10000));
        return entire;
    }

    @Test
    public void imageShowsCountsDownClicksAndClosesUnderItsPlacement() {
        showFromCache("entire", 2);
        assertEquals("[onAdLoaded, onAdShow]", listener.events.toString());
        // The trailing comma in "pid=entire," keeps a log line for pid=entire_html from matching.
        assertTrue(logged("AthenaAnalytics", "event=imp", "pid=entire,"));

        tap(box.getChildAt(0));
        assertTrue(pump(() -> listener.has("onAdClicked") && server.hits("/track/click").size() == 1, 3000));
        assertEquals("http://landing.ads.example/landing/e1",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // With a show time of 2 seconds the ad is still open right after the click, and it closes
        // within the following 4000 ms.
        assertFalse(listener.has("onAdClosed"));
        assertTrue(pump(() -> listener.has("onAdClosed"), 4000));
    }

    @Test
    public void htmlShowsAndSkipCallsTheSkipListener() {
        // A 5 second show time keeps the ad open while child 1, the skip control, is tapped.
        showFromCache("entire_html", 5);
        tap(box.getChildAt(1));
        assertTrue(listener.has("skip"));
        // Skip only reaches the OnSkipListener; it does not close the ad through the ad listener.
        assertFalse(listener.has("onAdClosed"));
    }

    @Test
    public void afterATimeoutACachedAdThatCannotShowEndsTheNextLoadInItsErrorAlone() {
        IEntire entire = entire("cached_entire");
        TaRequest request = new TaRequest().setListener(listener);
        entire.setAdRequest(request);
        timeOutThenLoadFromCache("cached_entire", request, entire::loadAd);
        // Index 1 follows the timeout event: the cached ad's error is the second event.
        assertEquals("onError 5001 Invalid url.", listener.events.get(1));
        // The load from cache must not add a second timeout.
        assertEquals(1, listener.events.stream().filter("onTimeOut"::equals).count());
    }

    @Test
    public void cachedAdWithANonNumericPackageVersionIsNotFiltered() {
        // The cached ad gets a package name, the non-numeric version "v12" and a predownload
        // landing URL; with setCheckPkg(true) the load must still reach the URL error rather than
        // being filtered out.
        cache("cached_entire_pkg", AD_WITHOUT_CONTENT.replace("\"source\":1", "\"source\":1,\"pkgname\":\"com.example.game\",\"pkgver\":\"v12\","
                + "\"landing_url\":\"predownload-http://landing.ads.example/apps/game.apk\""));
        IEntire entire = entire("cached_entire_pkg");
        entire.setAdRequest(new TaRequest().setListener(listener).setCheckPkg(true));
        entire.loadAd();
        assertEquals("onError 5001 Invalid url.", listener.events.get(0));
    }

    @Test
    public void pageFinishingAfterDestroyIsIgnored() {
        // html_flag 1 with markup in adm makes NativeAdView build a WebView, which is bound
        // directly without the factory.
        AdItem item = new AdItem();
        item.setHtml_flag(1);
        item.setAdm("<p>ad</p>");
        NativeAdView view = new NativeAdView();
        view.setListener(listener);
        view.bindAd(item);
        WebView web = (WebView) view.createView(Robolectric.buildActivity(Activity.class).setup().get());
        view.destroy();
        // onPageFinished is fired through the shadow after destroy, and the listener must stay
        // empty.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        assertTrue(listener.events.isEmpty());
    }

    @Test(expected = IllegalArgumentException.class)
    public void negativeShowTimeThrows() {
        // No container is passed, and the application context is used; only the -1 show time
        // matters for the expected exception.
        TanAdFactory.newInstance().getEntire(RuntimeEnvironment.getApplication(), null, "entire", 360, 640).setShowSecondsTime(-1);
    }
}
