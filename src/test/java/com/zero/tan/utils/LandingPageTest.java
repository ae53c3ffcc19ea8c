/*
 * Checks how a tap on an ad opens its landing target through AdHelper. The cases are a store page
 * reached after server redirects, a deeplink or its fallback URL, a browser or TAdExposureActivity
 * chosen by the webview flag, an APK sent to DownloadManager, a predownload URL passed to the
 * intercept callback, and empty or invalid URLs. Each case is checked through the next started
 * intent or the download requests, and through AthenaAnalytics or TAN log lines. setUpDevice runs
 * before every test.
 */
package com.zero.tan.utils;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zero.iad.core.R;
import com.zero.ta.common.activity.TAdExposureActivity;
import com.zero.ta.common.adapter.IBanner;
import com.zero.ta.common.bean.InterceptInfo;
import com.zero.ta.common.callback.TaRequest;
import com.zero.tan.HostTestBase;
import com.zero.tan.ad.TanAdFactory;
import com.zero.tan.data.remote.bean.AdItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;
import java.util.List;

import host.ExampleHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tap opens what the ad's landing fields say (utils/AdHelper), each opening tracked. */
public class LandingPageTest extends HostTestBase {
    private static final String LANDING = "http://landing.ads.example/landing/c1";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        ExampleHost.setUpDevice();
    }

    /**
     * Builds the minimal item passed to AdHelper: cId c1, ad type 1, and the given landing URL and
     * webview flag. The exposure activity's extras echo these values.
     */
    private static AdItem ad(String landing, int webview) {
        AdItem item = new AdItem();
        item.setcId("c1");
        item.setAdType(1);
        item.setLanding_url(landing);
        item.setWebview(webview);
        return item;
    }

    /**
     * Pops the next intent the application started, or returns null when none was started. Each
     * call consumes the intent it returns.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void bannerTapOpensStoreAfterServerRedirects() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = ExampleHost.container(activity);
        ExampleHost.PrintingListener listener = new ExampleHost.PrintingListener("banner");
        IBanner banner = TanAdFactory.newInstance().getBanner(activity, container, "landing_store");
        banner.setAdRequest(new TaRequest().setListener(listener));
        banner.loadAd();
        assertTrue(ExampleHost.pump(() -> listener.has("onAdShow"), 15000));
        ExampleHost.tap(container.getChildAt(0));
        // the resolver calls back on its own thread: the store opens, then click_to_gp is tracked
        assertTrue(ExampleHost.pump(() -> logged("AthenaAnalytics", "event=click_to_gp"), 5000));
        Intent store = started();
        // The redirect chain ends at a market URI, which is opened with the store package set. Two
        // /redirect hits show that both redirects were followed before the store opened.
        assertEquals("market://details?id=com.example.game", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        assertEquals(2, server.hits("/redirect").size());
        assertTrue(logged("AthenaAnalytics", "event=landing") && logged("AthenaAnalytics", "open_type=5"));
    }

    @Test
    public void deeplinkOpensHandlingAppElseLandingUrl() {
        // The exampleshop deeplink is expected to resolve on the device prepared in device(). For
        // a scheme nothing handles, a plain ACTION_VIEW of the landing URL with no package is
        // started instead.
        AdHelper.openLandingUrl(app, "p", "exampleshop://item/1", LANDING, 0, null, 0, ad(LANDING, 0), 1);
        assertEquals("exampleshop://item/1", started().getDataString());
        AdHelper.openLandingUrl(app, "p", "nohandler://item/1", LANDING, 0, null, 0, ad(LANDING, 0), 1);
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(LANDING, browser.getDataString());
        assertNull(browser.getPackage());
    }

    @Test
    public void webviewFlagsOpenChromeOrExposureActivityLoadingTheUrl() {
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        // With this browser package installed, flag 0 opens the landing URL in that package. Flags
        // 1 and 2 instead start TAdExposureActivity with the cId, adType and placementId extras.
        shadowOf(app.getPackageManager()).installPackage(chrome);
        AdHelper.handleLandingClick(app, "p", LANDING, null, 0, ad(LANDING, 0), 1);
        Intent browser = started();
        assertEquals(LANDING, browser.getDataString());
        assertEquals("com.android.chrome", browser.getPackage());
        for (int flag = 1; flag <= 2; flag++) {
            AdHelper.handleLandingClick(app, "p", LANDING, null, flag, ad(LANDING, flag), 1);
            Intent page = started();
            assertEquals(TAdExposureActivity.class.getName(), page.getComponent().getClassName());
            assertEquals("c1", page.getStringExtra("cId"));
            assertEquals(1, page.getIntExtra("adType", -1));
            assertEquals("p", page.getStringExtra("placementId"));
            // Launching the exposure activity from that intent must place a WebView first in its
            // content view, already loaded with the landing URL.
            Activity shown = Robolectric.buildActivity(TAdExposureActivity.class, page).setup().get();
            WebView web = (WebView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(LANDING, shadowOf(web).getLastLoadedUrl());
        }
        assertTrue(logged("AthenaAnalytics", "open_type=3"));
    }

    @Test
    public void apkUrlIsDownloadedWithTheDownloadManager() {
        String apk = "http://landing.ads.example/apps/game.apk";
        // The APK URL is queued with DownloadManager as its only request, and no activity is
        // started.
        AdHelper.handleLandingClick(app, "p", apk, null, 0, ad(apk, 0), 1);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertEquals(apk, shadowOf(downloads.getRequest(0)).getUri().toString());
        assertNull(started());
        assertTrue(logged("AthenaAnalytics", "open_type=7"));
    }

    @Test
    public void predownloadUrlGoesToTheIntercept() {
        // The predownload- prefix is stripped, and the remaining URL becomes the intercept's
        // target along with the item's package name, version and md5.
        AdItem item = ad("predownload-http://landing.ads.example/apps/game.apk", 0);
        item.setPkgname("com.example.game");
        item.setPkgver("12");
        item.setPkgmd5("abc");
        List<InterceptInfo> infos = new ArrayList<>();
        // infos::add serves as the intercept callback, so each intercepted click lands in the list
        // and none starts an activity.
        AdHelper.handleLandingClick(app, "p", item.getLanding_url(), infos::add, 0, item, 1);
        assertEquals(1, infos.size());
        InterceptInfo info = infos.get(0);
        assertEquals("com.example.game|12|abc|http://landing.ads.example/apps/game.apk",
                info.getPkgName() + "|" + info.getPkgVer() + "|" + info.getPkgMd5() + "|" + info.getTarget());
        assertNull(started());
    }

    @Test
    public void emptyOrInvalidUrlOpensNothingAndSaysSo() {
        // An unhandled deeplink with an empty fallback URL, and an ftp landing URL, both start
        // nothing. Together they must log "landingUrl is empty" and the valid_url string under
        // TAN.
        AdHelper.openLandingUrl(app, "p", "nohandler://item/1", "", 0, null, 0, ad("", 0), 1);
        AdHelper.handleLandingClick(app, "p", "ftp://landing.ads.example/c1", null, 0, ad("ftp://landing.ads.example/c1", 0), 1);
        assertNull(started());
        assertTrue(logged("TAN", "landingUrl is empty"));
        assertTrue(logged("TAN", app.getString(R.string.valid_url)));
    }
}
