/*
 * Tests interstitials built by TanAdFactory on one host activity per test instance. The load
 * helper waits until the ad either loads or fails. The SDK shows the ad in TAdActivity, which
 * launchStarted brings up from the recorded start intent. root() returns that activity's layout:
 * child 0 is the ad content and its last child closes the ad. setShowByApk decides whether
 * TAdActivity starts during the load or only when show() is called. Landing pages are read as the
 * data of the next activity the application started.
 */
package com.zero.tan.ad;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.transsion.core.utils.AppUtil;
import com.zero.ta.common.activity.TAdActivity;
import com.zero.ta.common.adapter.IInterstitial;
import com.zero.ta.common.callback.TaRequest;
import com.zero.ta.common.constant.ComConstant;
import com.zero.tan.HostTestBase;
import com.zero.tan.ad2.InterstitialAd;
import com.zero.tan.data.remote.bean.AdItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import host.ExampleHost.PrintingListener;

import static host.ExampleHost.launchStarted;
import static host.ExampleHost.pump;
import static host.ExampleHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Interstitials through TanAdFactory, shown by the host's TAdActivity stand-in. */
public class InterstitialTest extends HostTestBase {
    /**
     * One host activity is shared by all ads created in a test, including the two loads in the
     * last test.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    private IInterstitial load(String sid, PrintingListener listener, boolean showByApk) {
        IInterstitial ad = TanAdFactory.newInstance().getInterstitial(host, sid);
        ad.setAdRequest(new TaRequest().setListener(listener).setShowByApk(showByApk));
        ad.loadAd();
        // The pump result is ignored; each test asserts on isLoaded or the events itself.
        pump(() -> listener.has("onAdLoaded") || listener.has("onError"), 10000);
        return ad;
    }

    private static ViewGroup root(Activity shown) {
        // This is the first child of the content frame, the layout TAdActivity set; its children
        // are the ad content and the controls.
        return (ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String nextStartedUrl() {
        // Robolectric's getNextStartedActivity removes the intent it returns, so each call reads
        // the next start in the queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    @Test
    public void imageAdShowsAtOnceThenClickAndCloseReachListenerTrackersAndLanding() {
        PrintingListener listener = new PrintingListener("i");
        IInterstitial ad = load("interstitial", listener, false);
        assertTrue(ad.isLoaded());
        // With showByApk false, TAdActivity is already started by the load itself, without a
        // show() call.
        Activity shown = launchStarted(TAdActivity.class);
        assertNotNull(shown);
        assertTrue(pump(() -> listener.has("onAdShow") && server.hits("/track/imp").size() == 1, 5000));

        View content = root(shown).getChildAt(0);
        tap(content);
        assertTrue(pump(() -> listener.has("onAdClicked") && server.hits("/track/click").size() == 1, 5000));
        // The expected position is half of each integer size, divided before the float cast: a
        // 320x481 view gives "pos=160.0,240.0", so tap must hit the centre.
        String pos = "pos=" + (float) (content.getWidth() / 2) + "," + (float) (content.getHeight() / 2);
        assertTrue(server.hits("/track/click").get(0).uri, server.hits("/track/click").get(0).uri.contains(pos));
        assertEquals("http://landing.ads.example/landing/i1", nextStartedUrl());

        // The last child of the layout is the close control.
        tap(root(shown).getChildAt(root(shown).getChildCount() - 1));
        assertTrue(pump(() -> listener.has("onAdClosed"), 3000));
        assertFalse(ad.isLoaded());
    }

    @Test
    public void showByApkWaitsForShowAndHtmlNeedsNoDownload() {
        PrintingListener listener = new PrintingListener("i");
        IInterstitial ad = load("interstitial_html", listener, true);
        assertTrue(ad.isLoaded());
        // With showByApk true, nothing is started until show().
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ad.show();
        assertNotNull(launchStarted(TAdActivity.class));
        assertTrue(pump(() -> listener.has("onAdShow") && server.hits("/track/imp").size() == 1, 5000));
        // No /img/ request means the HTML ad needed no image download to be shown.
        assertTrue(server.hits("/img/").isEmpty());
    }

    @Test
    public void imageThatFailsToDownloadGivesError() {
        PrintingListener listener = new PrintingListener("i");
        IInterstitial ad = load("interstitial_no_image", listener, false);
        assertTrue(listener.events.toString(), listener.has("onError"));
        assertFalse(ad.isLoaded());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void afterATimeoutACachedAdThatCannotShowEndsTheNextLoadInItsErrorAlone() {
        PrintingListener listener = new PrintingListener("i");
        IInterstitial ad = TanAdFactory.newInstance().getInterstitial(host, "cached_interstitial");
        TaRequest request = new TaRequest().setListener(listener);
        ad.setAdRequest(request);
        timeOutThenLoadFromCache("cached_interstitial", request, ad::loadAd);
        // The exact list proves a single timeout followed only by the cached ad's error.
        assertEquals("[onTimeOut, onError 5001 Invalid url.]", listener.events.toString());
    }

    @Test
    public void imageArrivingAfterDestroyRegistersNothing() {
        AdItem item = new AdItem();
        // Only an image URL is set, so the ad must download it; destroy comes right after loadAd,
        // before the download can finish.
        item.setIurl("http://img.ads.example/img/i9-main.png?w=320&h=480&c=3366cc");
        InterstitialAd ad = new InterstitialAd();
        PrintingListener listener = new PrintingListener("i");
        ad.setListener(listener);
        ad.setAdItem(item);
        ad.loadAd();
        ad.destroy();
        // The test waits for this log line under the tag "TAN" as the sign that the late image
        // reached an ad with no item.
        assertTrue(pump(() -> logged("TAN", "adItem为空"), 5000));
        assertTrue(listener.events.isEmpty());
        // No receiver may stay registered once the ad is destroyed before its image arrived.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void errorBroadcastFromTheActivityReachesListener() {
        PrintingListener listener = new PrintingListener("i");
        IInterstitial ad = load("interstitial_html", listener, true);
        // The action is the package name plus "_tan" plus the error constant, limited to the host
        // package; the reason extra comes back in the error text after -101.
        host.sendBroadcast(new Intent(AppUtil.getPkgName() + "_tan" + ComConstant.ACTION_INTERSTITIAL_ERROR)
                .setPackage(host.getPackageName()).putExtra("reason", "render failed"));
        assertTrue(pump(() -> listener.has("onError -101 render failed"), 3000));
        // An error from the activity also leaves the ad not loaded.
        assertFalse(ad.isLoaded());
    }

    @Test
    public void secondInterstitialDestroyedLeavesTheFirstWorking() {
        PrintingListener first = new PrintingListener("first");
        IInterstitial ad = load("interstitial", first, true);
        // The second ad has its own listener and is destroyed at once; the first must still show,
        // click and open its own landing i1.
        load("interstitial_html", new PrintingListener("second"), true).destroy();

        assertTrue(ad.isLoaded());
        ad.show();
        Activity shown = launchStarted(TAdActivity.class);
        assertNotNull(shown);
        assertTrue(pump(() -> first.has("onAdShow"), 5000));
        tap(root(shown).getChildAt(0));
        assertTrue(pump(() -> first.has("onAdClicked"), 3000));
        assertEquals("http://landing.ads.example/landing/i1", nextStartedUrl());
    }
}
