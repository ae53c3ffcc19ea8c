package com.zero.tan.data.remote;

import com.transsion.core.CoreUtil;
import com.transsion.json.Tson;
import com.zero.tan.HostTestBase;
import com.zero.tan.config.TanManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestBuilderTest {

    @Test
    public void bannerRequestAsksOneAdInABannerImpWithoutNativeAssets() throws Exception {
        HostTestBase.resetSdk();
        CoreUtil.init(RuntimeEnvironment.getApplication());
        TanManager.init(new TanManager.AdConfigBuilder().setAppId("app-1").build());
        JSONObject json = new JSONObject(Tson.toJson(new RequestBuilder().buildRequestForType("pid-1", 1)));
        JSONObject imp = json.getJSONArray("imp").getJSONObject(0);
        assertTrue(imp.has("banner"));
        assertFalse(imp.has("native"));
        assertEquals(1, imp.getJSONObject("ext").getInt("ads"));
    }
}
