/*
 * Builds banners through TanAdFactory in a fresh Robolectric activity and checks image and HTML
 * display, click tracking with the tap position, server errors, timeouts, a banner without a
 * container, and destroy during or after a load. Each test has one PrintingListener and one
 * TaRequest as fields. Calling setScheduleTime on the shared request therefore changes the timeout
 * of whichever banner banner(sid) built. That helper also replaces the container field, which the
 * later assertions read.
 */
package com.zero.tan.ad;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zero.ta.common.adapter.IBanner;
import com.zero.ta.common.callback.TaRequest;
import com.zero.tan.HostTestBase;
import com.zero.tan.ad2.SelfBannerAd;
import com.zero.tan.data.remote.bean.AdItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import host.ExampleHost;
import host.ExampleHost.PrintingListener;

import static host.ExampleHost.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The banner job through TanAdFactory against the stand-in server, and its error and timeout paths. */
public class TanBannerViewTest extends HostTestBase {
    /**
     * Replaced on each banner(sid) call, so it always holds the container of the most recently
     * built banner.
     */
    private FrameLayout container;
    private final PrintingListener listener = new PrintingListener("banner");
    private final TaRequest request = new TaRequest().setListener(listener);

    /**
     * Builds the banner for placement sid inside a new activity's container and attaches the
     * shared request, so events from every banner in one test land in the same listener list.
     */
    private IBanner banner(String sid) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = ExampleHost.container(activity);
        IBanner banner = TanAdFactory.newInstance().getBanner(activity, container, sid);
        banner.setAdRequest(request);
        return banner;
    }

    @Test
    public void imageBannerLoadsShowsAndOpensItsLandingOnTap() {
        IBanner banner = banner("banner_image");
        banner.loadAd();
        assertTrue(pump(() -> listener.has("onAdShow") && !server.hits("/track/imp").isEmpty(), 15000));
        // The ad request body is a single key=value line holding the app id, the slot, ad_type and
        // ads=1 for one banner.
        assertEquals("app=example-app slot_id=banner_image ad_type=1 ads=1", server.hits("/tad/v2").get(0).body);
        assertTrue(server.hits("/track/imp").get(0).uri.matches(".*&ts=\\d+"));

        View ad = container.getChildAt(0);
        ExampleHost.tap(ad);
        assertTrue(pump(() -> !server.hits("/track/click").isEmpty(), 3000));
        assertEquals(Arrays.asList("onAdLoaded", "onAdShow", "onAdClicked"), listener.events);
        String click = server.hits("/track/click").get(0).uri;
        // The click URL carries the tap point after the timestamp. The tap lands at the view's
        // centre, so a 200 by 50 view must give pos=100.0,25.0.
        assertTrue(click, click.matches(".*&ts=\\d+&pos=" + ad.getWidth() / 2f + "," + ad.getHeight() / 2f + ".*"));
        assertEquals("http://landing.ads.example/landing/b1",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // Destroy must remove the ad view from the container.
        banner.destroy();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void htmlBannerLoadsOnceWhenItsPageFinishes() {
        banner("banner_html").loadAd();
        pump(() -> container.getChildCount() > 0, 15000);
        WebView web = (WebView) container.getChildAt(0);
        // The page end is signalled twice, through ExampleHost.pageLoaded and through the client's
        // onPageFinished. The banner must still report one onAdLoaded, one onAdShow and one
        // impression hit.
        ExampleHost.pageLoaded(web);
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        pump(() -> !server.hits("/track/imp").isEmpty(), 3000);
        assertEquals(Arrays.asList("onAdLoaded", "onAdShow"), listener.events);
        assertEquals(1, server.hits("/track/imp").size());
    }

    @Test
    public void placementWithoutAdsGivesTheServersReason() {
        banner("empty").loadAd();
        pump(() -> !listener.events.isEmpty(), 15000);
        assertEquals(Collections.singletonList("onError 8 no ads for this placement"), listener.events);
    }

    @Test
    public void answerAfterTheTimeoutIsDroppedAndTheNextLoadShows() {
        IBanner banner = banner("banner_image");
        // A 1 ms schedule time makes the load time out before the server answers. The 1.5 s pump
        // then lets the late answer arrive, so the test can check that it was dropped: only
        // onTimeOut was reported and no view was added.
        request.setScheduleTime(1);
        banner.loadAd();
        pump(() -> !server.hits("/tad/v2").isEmpty(), 15000);
        pump(() -> false, 1500);
        assertEquals(Collections.singletonList("onTimeOut"), listener.events);
        assertEquals(0, container.getChildCount());

        // Setting a 10 s schedule time on the same request lets the next load on the same banner
        // show normally.
        request.setScheduleTime(10000);
        banner.loadAd();
        assertTrue(pump(() -> listener.has("onAdShow"), 15000));
    }

    @Test
    public void afterATimeoutACachedAdThatCannotShowEndsTheNextLoadInItsErrorAlone() {
        // After a timed-out load followed by a load from cache, the second event must be the
        // cached ad's 5001 error, and onTimeOut must appear only once.
        timeOutThenLoadFromCache("cached_banner", request, banner("cached_banner")::loadAd);
        assertEquals("onError 5001 Invalid url.", listener.events.get(1));
        assertEquals(1, listener.events.stream().filter("onTimeOut"::equals).count());
    }

    @Test
    public void bannerBuiltWithoutContainerEndsItsLoadInAnError() {
        // Built directly on the application context with no container, the banner must end its
        // load in error -103 instead of showing.
        TanBannerView banner = new TanBannerView(RuntimeEnvironment.getApplication(), "banner_image", 0);
        banner.setAdRequest(request);
        banner.loadAd();
        assertTrue(pump(() -> !listener.events.isEmpty(), 15000));
        assertEquals(Collections.singletonList("onError -103 ad platform is not exit."), listener.events);
        banner.destroy();
    }

    @Test
    public void downloadFailingAfterDestroyIsIgnored() {
        // The item's image URL fails to download. Because destroy runs before that failure, the
        // listener must receive no callback.
        AdItem item = new AdItem();
        item.setIurl("http://gone.ads.example/img/b9-main.png");
        SelfBannerAd ad = new SelfBannerAd();
        ad.setListener(listener);
        ad.setAdItem(item);
        ad.createView(RuntimeEnvironment.getApplication());
        ad.destroy();
        // The wait ends when the expected TAN log line appears, which shows the failed fetch has
        // finished before the listener is checked.
        assertTrue(pump(() -> logged("TAN", "自有banner 广告图片下载失败"), 5000));
        assertTrue(listener.events.isEmpty());
    }

    @Test
    public void destroyWhileLoadingDropsEveryCallback() {
        IBanner banner = banner("banner_image");
        // A 500 ms schedule time leaves the load pending while destroy runs. The 1.5 s pump then
        // proves that no late callback and no view appear.
        request.setScheduleTime(500);
        banner.loadAd();
        banner.destroy();
        pump(() -> false, 1500);
        assertEquals(Collections.emptyList(), listener.events);
        assertEquals(0, container.getChildCount());
    }
}
