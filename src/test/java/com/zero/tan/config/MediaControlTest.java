/*
 * Exercises the media config that is fetched when the SDK is initialised with isSsp(false). The
 * tests cover the /index.php fetch, the values stored in the ad SharedPreferences, the one-hour
 * freshness check and the keyword match. Tests share state through those preferences and the
 * server hit log. initWithConfigInventory swaps the server inventory and resets the SDK before
 * init, and loadBanner waits for either onAdShow or onError.
 */
package com.zero.tan.config;

import android.app.Activity;

import com.transsion.core.utils.SharedPreferencesUtil;
import com.zero.ta.common.adapter.IBanner;
import com.zero.ta.common.callback.TaRequest;
import com.zero.tan.HostTestBase;
import com.zero.tan.ad.TanAdFactory;
import com.zero.tan.utils.AdPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

import host.ExampleHost;
import host.ExampleHost.PrintingListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The media config: its fetch, what it stores, and the rules that read it. */
public class MediaControlTest extends HostTestBase {
    private static SharedPreferencesUtil prefs() {
        return AdPrefs.getAdSharedPreferences();
    }

    /**
     * The inventory is set first so that the config fetched after this init comes from it.
     */
    private void initWithConfigInventory() throws Exception {
        server.setInventory("stubs/inventory-config.json");
        resetSdk();
        TanManager.init(new TanManager.AdConfigBuilder().setAppId(ExampleHost.APP_ID).isSsp(false).build());
    }

    private PrintingListener loadBanner() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrintingListener listener = new PrintingListener("banner");
        IBanner banner = TanAdFactory.newInstance().getBanner(activity, ExampleHost.container(activity), "banner_config");
        banner.setAdRequest(new TaRequest().setListener(listener));
        banner.loadAd();
        ExampleHost.pump(() -> listener.has("onAdShow") || listener.has("onError"), 10000);
        return listener;
    }

    @Test
    public void configIsStoredAndAdFlagTwoRefusesTheNextLoad() throws Exception {
        initWithConfigInventory();
        assertTrue(loadBanner().has("onAdShow"));
        // Polls until the config has stored AD_FLAG 2. Exactly one /index.php call must have been
        // made, and the admob value and the keyword list must be saved.
        assertTrue(ExampleHost.pump(() -> prefs().getInt(MediaControl.AD_FLAG, 1) == 2, 5000));
        assertEquals(1, server.hits("/index.php").size());
        assertEquals(1, prefs().getInt("admob", 0));
        assertEquals("casino,lottery", prefs().getString("keywords", ""));

        // With AD_FLAG now 2, the next load must fail with -4 and make neither a config call nor
        // an ad request.
        server.clearLog();
        assertTrue(loadBanner().has("onError -4"));
        assertTrue(server.hits("/index.php").isEmpty());
        assertTrue(server.hits("/tad/v2").isEmpty());
    }

    @Test
    public void sspAsksForNoConfig() throws Exception {
        server.setInventory("stubs/inventory-config.json");
        assertTrue(loadBanner().has("onAdShow"));
        assertTrue(server.hits("/index.php").isEmpty());
    }

    @Test
    public void brandListWinsOverTheFallback() throws Exception {
        initWithConfigInventory();
        // With the device brand set to one that the config lists, that brand's keyword list
        // (betting) is stored in place of the fallback list.
        ShadowBuild.setBrand("TECNO");
        MediaControl.mediaConfigRequest();
        assertTrue(ExampleHost.pump(() -> !prefs().getString("keywords", "").isEmpty(), 5000));
        assertEquals("betting", prefs().getString("keywords", ""));
    }

    @Test
    public void configStaysFreshForAnHour() {
        // With no config_last_time stored, the config counts as expired. A time 59 minutes ago is
        // fresh and one 61 minutes ago is expired, which brackets the one-hour limit.
        assertTrue(MediaControl.isExpires());
        prefs().putLong("config_last_time", System.currentTimeMillis() - 59 * 60000L);
        assertFalse(MediaControl.isExpires());
        prefs().putLong("config_last_time", System.currentTimeMillis() - 61 * 60000L);
        assertTrue(MediaControl.isExpires());
    }

    @Test
    public void keywordsMatchTrimmedAndCaseFree() {
        // The leading space is trimmed and the keywords are matched ignoring case, so CASINO
        // matches Casino. The empty entry between the commas must not make "A plain ad" count as
        // sensitive.
        prefs().putString("keywords", " Casino,,lottery");
        assertTrue(MediaControl.isSensitive("Big CASINO night"));
        assertFalse(MediaControl.isSensitive("A plain ad"));
    }
}
