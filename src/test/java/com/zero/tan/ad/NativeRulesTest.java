/*
 * Checks the loading rules of single natives and groups. Each test goes through load, which sets
 * the request flags and waits until enough infos arrive or an error or timeout is reported. The
 * test then checks the events, the delivered infos and the number of image requests the server
 * saw. Some tests first set up state: stored keywords, a cached "{}" entry, or a timeout from the
 * base class.
 */
package com.zero.tan.ad;

import android.app.Activity;

import com.zero.ta.common.adapter.INative;
import com.zero.ta.common.callback.TaRequest;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.tan.HostTestBase;
import com.zero.tan.utils.AdPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;

import host.ExampleHost.PrintingListener;

import static host.ExampleHost.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the native jobs rest on: ad count, image caching and its flags, keywords, no fill. */
public class NativeRulesTest extends HostTestBase {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The listener is returned whether or not the wait succeeded, so each test asserts on what
     * actually arrived.
     */
    private static PrintingListener load(INative ad, int flags, final int infos) {
        final PrintingListener listener = new PrintingListener("native");
        ad.setAdRequest(new TaRequest().setListener(listener).setmFlags(flags));
        ad.loadAd();
        pump(() -> listener.infos.size() >= infos || listener.has("onError") || listener.has("onTimeOut"), 15000);
        return listener;
    }

    @Test
    public void nativeWithoutIconOrImageLoads() {
        PrintingListener listener = load(TanAdFactory.newInstance().getNative(activity, "native_text", 1), 1, 1);
        assertTrue(listener.has("onAdLoaded(info) Native without icon or image"));
        assertNull(listener.infos.get(0).getIconImage());
        assertNull(listener.infos.get(0).getImage());
    }

    @Test
    public void groupOneByOneDeliversEachAdIncludingOneWithoutImages() {
        // Flags 0x03 deliver one onAdLoaded(info) per ad, so three ads give three events.
        PrintingListener listener = load(new TanNativeGroup(activity, "native", 3), 0x03, 3);
        assertEquals(3, listener.events.size());
        assertTrue(listener.has("onAdLoaded(info) Third native without images"));
        // each ad waits for its own images: two ads with icon and image
        assertEquals(4, server.hits("/img/").size());
    }

    @Test
    public void groupWithoutCacheFlagDeliversAtOnceWithoutImages() {
        // With flags 0, the list is delivered with no image requests; the icon image exists but
        // holds no drawable.
        PrintingListener listener = load(new TanNativeGroup(activity, "native", 3), 0, 3);
        assertTrue(listener.has("onAdLoaded(list) 3"));
        assertNull(listener.infos.get(0).getIconImage().getDrawable());
        assertEquals(0, server.hits("/img/").size());
    }

    @Test
    public void groupAsksForAtMostFiveAds() {
        // Eight ads are asked for, but the request body says ads=5; the wait for three infos only
        // lets the load finish.
        load(new TanNativeGroup(activity, "native", 8), 0, 3);
        assertTrue(server.hits("/tad/v2").get(0).body.contains("ads=5"));
    }

    @Test
    public void keywordsMediaControlStoredFilterNativeAndGroupAds() {
        // as MediaControl stores the media config's msg[].other
        AdPrefs.getAdSharedPreferences().putString("keywords", "casino,lottery");

        PrintingListener single = load(TanAdFactory.newInstance().getNative(activity, "native_keyword", 1), 1, 1);
        // The single ad matches a keyword and ends in the sensitive-content error; the group of
        // two keeps only the one that does not match.
        assertTrue(single.has("onError " + TaErrorCode.SENSITIVE_ERROR_CODE));
        PrintingListener group = load(new TanNativeGroup(activity, "native_keyword", 2), 1, 1);
        assertEquals(1, group.infos.size());
        assertEquals("Clean native", group.infos.get(0).getTitle());
    }

    @Test
    public void groupCacheEntryWithoutAdsFallsBackToTheServer() {
        // A cached "{}" under the placement has no ads, so the group must still produce three from
        // the server.
        cache("native", "{}");
        PrintingListener listener = load(new TanNativeGroup(activity, "native", 3), 0, 3);
        assertTrue(listener.events.toString(), listener.has("onAdLoaded(list) 3"));
    }

    @Test
    public void groupAfterATimeoutDeliversACachedAnswerWithoutAnotherTimeout() {
        PrintingListener listener = new PrintingListener("native");
        TaRequest request = new TaRequest().setListener(listener);
        TanNativeGroup group = new TanNativeGroup(activity, "cached_group", 3);
        group.setAdRequest(request);
        timeOutThenLoadFromCache("cached_group", request, group::loadAd);
        // The exact list shows the cached answer arriving after a single timeout, with no second
        // timeout.
        assertEquals("[onTimeOut, onAdLoaded(list) 1]", listener.events.toString());
    }

    @Test
    public void placementWithoutAdsGivesTheServersNbr() {
        PrintingListener listener = load(TanAdFactory.newInstance().getNative(activity, "empty", 1), 1, 1);
        // Code 8 and its message are passed through from the server's no-fill answer.
        assertTrue(listener.has("onError 8 no ads for this placement"));
    }
}
