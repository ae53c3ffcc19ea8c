/*
 * Checks the JSON that RequestBuilder.buildRequestForType produces: a banner request's imp object
 * and the device geo block. The geo test installs OneAddressGeocoder as a Robolectric shadow, so
 * any reverse lookup returns one fixed US address. It also gives both the GPS and the network
 * provider a last known fix, so geo.type shows which fix the builder picked.
 */
package com.zero.tan.data.remote;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.transsion.core.CoreUtil;
import com.transsion.json.Tson;
import com.zero.tan.HostTestBase;
import com.zero.tan.config.TanManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    /** The device's geocoder: one address for any place. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        /**
         * Replaces Geocoder.getFromLocation for the test. The coordinates and maxResults are
         * ignored, and the list always holds exactly one address.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setCountryCode("US");
            address.setAdminArea("California");
            address.setLocality("Mountain View");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void geoTakesTheGpsFixOverTheNetworkOneWithItsAddress() throws Exception {
        HostTestBase.resetSdk();
        CoreUtil.init(RuntimeEnvironment.getApplication());
        TanManager.init(new TanManager.AdConfigBuilder().setAppId("app-1").build());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are enabled with the same coordinates, so only geo.type can tell which
        // fix was used. The test expects 1 for the GPS fix.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true);
            Location fix = new Location(provider);
            fix.setLatitude(37.5);
            fix.setLongitude(-122.0);
            shadowOf(manager).setLastKnownLocation(provider, fix);
        }
        JSONObject geo = new JSONObject(Tson.toJson(new RequestBuilder().buildRequestForType("pid-1", 1)))
                .getJSONObject("device").getJSONObject("geo");
        // Country, region and city must come from the shadow geocoder's address, showing that the
        // chosen fix was reverse-looked-up.
        assertEquals(1, geo.getInt("type"));
        assertEquals(37.5, geo.getDouble("lat"), 0);
        assertEquals("US", geo.getString("country"));
        assertEquals("California", geo.getString("region"));
        assertEquals("Mountain View", geo.getString("city"));
    }
}
