/*
 * Checks JsonUtil.convertToResponse, which turns a parsed AdBean into a Response whose AdItems
 * carry each bid's fields. convert resets and initialises the SDK on every call. It also parses
 * JSON written with single quotes and passes either a native request from RequestBuilder or null.
 * This lets the tests show which fields the conversion takes from the request and which from the
 * answer alone.
 */
package com.zero.tan.utils;

import com.transsion.core.CoreUtil;
import com.transsion.json.Tson;
import com.zero.tan.HostTestBase;
import com.zero.tan.config.TanManager;
import com.zero.tan.constants.AdSource;
import com.zero.tan.data.remote.RequestBuilder;
import com.zero.tan.data.remote.bean.AdItem;
import com.zero.tan.data.remote.bean.response.AdBean;
import com.zero.tan.data.remote.bean.response.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The server's answer (or a cached copy of it) as the AdItems the formats show. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    /**
     * Single quotes are swapped for double quotes so the JSON can be written inline. withRequest
     * chooses between a type-4 request for one ad and null.
     */
    private static Response convert(String json, boolean withRequest) throws Exception {
        HostTestBase.resetSdk();
        CoreUtil.init(RuntimeEnvironment.getApplication());
        TanManager.init(new TanManager.AdConfigBuilder().setAppId("app").build());
        return JsonUtil.convertToResponse(Tson.fromJson(json.replace('\'', '"'), AdBean.class),
                withRequest ? new RequestBuilder().buildRequestForAds("p", 4, 1) : null);
    }

    @Test
    public void bidsOfEverySeatbidBecomeItemsWithTheirExt() throws Exception {
        // The null seatbid gives no item, and each of the other two seatbids gives one, so exactly
        // two items come back.
        Response response = convert("{'id':'r1','bidid':'b1','seatbid':[null,{'bid':[{'id':'a1','iurl':'http://i/1.png',"
                + "'ext':{'source':1,'mat_type':1,'html_flag':1,'landing_url':'http://l/1','third_cache_url':'http://o/1',"
                + "'imptrackers':[{'url':'http://t/imp?ts=__TS__','tags':[{'key':'ts','value':'__TS__'}]}],"
                + "'clicktrackers':[{'url':'http://t/clk'}]}}]},{'bid':[{'id':'a2','ext':{'mat_type':7}}]}]}", false);
        List<AdItem> items = response.getAdItems();
        assertEquals("r1", response.getResponse_id());
        assertEquals(2, items.size());
        AdItem first = items.get(0);
        assertEquals("http://i/1.png", first.getIurl());
        // Ad type and source are taken from ext: mat_type 1 gives ad type 1, and source 1 gives
        // AD_SELF.
        assertEquals(1, first.getAdType());
        assertEquals(AdSource.AD_SELF, first.getAdSource());
        assertEquals(1, first.getHtml_flag());
        assertEquals("http://l/1", first.getLanding_url());
        assertEquals("http://o/1", first.getThird_cache_url());
        assertEquals("__TS__", first.getImptrackers().get(0).getTags().get(0).getValue());
        assertEquals("http://t/clk", first.getClkUrlsList().get(0).getUrl());
        // The second bid's mat_type of 7 comes out as -1.
        assertEquals(-1, items.get(1).getMatType());
    }

    @Test
    public void nativeImagesTakeTheirTypeFromTheRequestOrElseFromTheAsset() throws Exception {
        String json = "{'id':'r2','seatbid':[{'bid':[{'id':'n1','ext':{'landing_url':'http://l/ext'},'native':{"
                + "'link':{'url':'http://l/native'},'assets':[{'id':1,'img':{'url':'http://i/icon','ext':{'type':1}}},"
                + "{'id':2,'img':{'url':'http://i/main','ext':{'type':3}}},{'id':4,'title':{'text':'T'}},"
                + "{'id':5,'data':{'value':'D','ext':{'type':2}}}]}}]}]}";
        // Both with a request and without one, the icon, main image, title and data must land in
        // the same fields.
        for (boolean withRequest : new boolean[]{true, false}) {
            AdItem item = convert(json, withRequest).getAdItems().get(0);
            assertEquals(4, item.getAdType());
            // The native link URL takes precedence over ext.landing_url.
            assertEquals("http://l/native", item.getLanding_url());
            assertEquals("http://i/icon", item.getIcon().getUrl());
            assertEquals("http://i/main", item.getImage().getUrl());
            assertEquals("T", item.getTitle());
            assertEquals("D", item.getData());
        }
    }
}
