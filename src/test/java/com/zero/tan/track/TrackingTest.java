/*
 * Covers what the SDK reports around a load. This includes the event upload to /tad/e2/track with
 * the load status, the AthenaAnalytics log line, the upload sent when a banner is destroyed early,
 * the offline request after a load served from cache, and tag substitution in tracker URLs.
 * loadBanner optionally waits for onAdShow or onError. upload polls the server log and returns the
 * first event upload.
 */
package com.zero.tan.track;

import android.app.Activity;

import com.transsion.json.Tson;
import com.zero.ta.common.adapter.IBanner;
import com.zero.ta.common.callback.TaRequest;
import com.zero.tan.HostTestBase;
import com.zero.tan.ad.TanAdFactory;
import com.zero.tan.data.remote.bean.response.ClickUrlBean;
import com.zero.tan.data.remote.bean.response.ImptrackersBean;
import com.zero.tan.data.remote.requests.TrackingReporter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import adserver.AdServer;
import host.ExampleHost;
import host.ExampleHost.PrintingListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Event uploads, load analytics, the offline cache request and the tracker URLs. */
public class TrackingTest extends HostTestBase {

    /**
     * With wait set to false the call returns right after loadAd, so a caller can destroy the
     * banner while its load is still pending.
     */
    private IBanner loadBanner(String sid, boolean wait) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PrintingListener listener = new PrintingListener(sid);
        IBanner banner = TanAdFactory.newInstance().getBanner(activity, ExampleHost.container(activity), sid);
        banner.setAdRequest(new TaRequest().setListener(listener));
        banner.loadAd();
        if (wait) {
            ExampleHost.pump(() -> listener.has("onAdShow") || listener.has("onError"), 10000);
        }
        return banner;
    }

    /**
     * Fails the test if no upload arrives within 5 s; otherwise returns the first upload recorded.
     */
    private AdServer.Hit upload() throws Exception {
        assertTrue(ExampleHost.pump(() -> !server.hits("/tad/e2/track").isEmpty(), 5000));
        return server.hits("/tad/e2/track").get(0);
    }

    @Test
    public void loadResultIsUploadedAndReported() throws Exception {
        // The empty placement ends in an error. The upload therefore carries status 1001, and the
        // analytics log records result=0, reason=-1 and data_source=-1.
        loadBanner("empty", true);
        AdServer.Hit hit = upload();
        assertEquals("/tad/e2/track?sid=empty", hit.uri);
        assertEquals("1001", new JSONObject(hit.body).getJSONObject("tad").getString("status"));
        String logged = ShadowLog.getLogsForTag("AthenaAnalytics").toString();
        assertTrue(logged, logged.contains("event=load_result") && logged.contains("result=0, reason=-1,"));
        assertTrue(logged, logged.contains("data_source=-1}"));
    }

    @Test
    public void destroyBeforeResultPostsWhatIsPending() throws Exception {
        // Destroying the banner before any result must still post the pending event, marked with
        // break 1 and the placement id.
        loadBanner("banner_image", false).destroy();
        JSONObject body = new JSONObject(upload().body);
        assertEquals("1", body.getString("break"));
        assertEquals("banner_image", body.getString("sid"));
    }

    @Test
    public void cachedLoadSendsTheOfflineRequest() {
        // The second load of the same placement is served from the cache. That sends the offline
        // request with cid b3 and cache_num 1, and with the device id fields left empty.
        loadBanner("banner_offline", true);
        loadBanner("banner_offline", true);
        assertTrue(ExampleHost.pump(() -> !server.hits("/track/offline").isEmpty(), 5000));
        assertEquals("/track/offline?sid=banner_offline&cid=b3&imei=&imsi=&android_id=&cache_num=1",
                server.hits("/track/offline").get(0).uri);
    }

    @Test
    public void trackerUrlsGetTimeAndTapWhateverTheTagOrder() {
        // The ts tag turns __TS__ into a timestamp, and the xy tag puts the tap point 12 by 34
        // into pos as 12.0,34.0. The click URL also gets x and y appended. The click lists xy
        // before ts to show that tag order does not change the result.
        TrackingReporter.reportImpressions("", Collections.singletonList(Tson.fromJson(
                "{'url':'http://track.ads.example/track/imp?ts=__TS__','tags':[{'key':'ts','value':'__TS__'}]}"
                        .replace('\'', '"'), ImptrackersBean.class)), "");
        TrackingReporter.reportClick("", Collections.singletonList(Tson.fromJson(
                ("{'url':'http://track.ads.example/track/click?ts=__TS__&pos=xy',"
                        + "'tags':[{'key':'xy','value':'x,y'},{'key':'ts','value':'__TS__'}]}").replace('\'', '"'),
                ClickUrlBean.class)), "", 12, 34);
        // The /track/ path prefix counts both the impression hit and the click hit.
        assertTrue(ExampleHost.pump(() -> server.hits("/track/").size() == 2, 5000));
        String imp = server.hits("/track/imp").get(0).uri;
        String click = server.hits("/track/click").get(0).uri;
        assertTrue(imp, imp.matches(".*\\?ts=\\d+"));
        assertTrue(click, click.matches(".*\\?ts=\\d+&pos=12.0,34.0&x=12.0&y=34.0"));
    }
}
