/*
 * Checks that TanManager.init keeps the app id and the SSP flag, and that
 * RequestBuilder.buildRequestForAds writes them into the request JSON along with the placement,
 * count and type. resetSdk runs before each test because TanManager is used only through static
 * calls. CoreUtil.init runs with the Robolectric application before init.
 */
package com.zero.tan.config;

import com.transsion.core.CoreUtil;
import com.transsion.json.Tson;
import com.zero.tan.HostTestBase;
import com.zero.tan.data.remote.RequestBuilder;
import com.zero.tan.data.remote.bean.request.Request;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class TanManagerTest {

    @Before
    public void reset() throws Exception {
        HostTestBase.resetSdk();
    }

    @Test
    public void initThenRequestCarriesAppIdPlacementCountAndType() throws Exception {
        CoreUtil.init(RuntimeEnvironment.getApplication());
        TanManager.init(new TanManager.AdConfigBuilder().setAppId("app-42").isSsp(false).build());
        assertEquals("app-42", TanManager.getAppid());
        assertFalse(TanManager.isSsp());

        // The arguments are the placement, ad type 4 and count 3. They appear in imp.ext as
        // slot_id, ad_type and ads, and the native part carries six assets.
        Request request = new RequestBuilder().buildRequestForAds("pid-7", 4, 3);
        JSONObject json = new JSONObject(Tson.toJson(request));
        JSONObject imp = json.getJSONArray("imp").getJSONObject(0);
        assertEquals("app-42", json.getJSONObject("app").getString("id"));
        assertEquals("pid-7", imp.getJSONObject("ext").getString("slot_id"));
        assertEquals(3, imp.getJSONObject("ext").getInt("ads"));
        assertEquals(4, imp.getJSONObject("ext").getInt("ad_type"));
        assertEquals(6, imp.getJSONObject("native").getJSONArray("assets").length());
    }

    @Test(expected = RuntimeException.class)
    public void emptyAppIdThrows() {
        // An empty app id is refused as soon as it is set, before build is ever reached.
        new TanManager.AdConfigBuilder().setAppId("");
    }
}
