package com.zero.tan.data.remote.bean.request;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.transsion.core.CoreUtil;
import com.zero.ta.common.util.AdLogUtil;

import java.util.List;

/**
 * Reads the last known device location.
 * Location format: longitude, latitude, accuracy
 */
public class GPSTracker {
    private static final String TAG = "GPSTracker";

    private boolean isNetworkEnabled = false;
    private Location location;
    private static final int TYPE_GPS = 1;
    private static final int TYPE_NETWORK = 2;
    private static final int TYPE_OTHER = 3;
    private double latitude;
    private double longitude;
    /**
     * These defaults (0 coordinates, accuracy 0, type 3, empty strings) are what the getters
     * return when no fix was found.
     */
    private int accu = 0;
    private int type = TYPE_OTHER;
    private String countryName = "";
    private String countryCode = "";
    private String adminArea = "";
    private String locality = "";

    // The minimum distance for update location 0 meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;

    // The minimum time of updated location interval 0 milliseconds
    private static final long MIN_TIME_BW_UPDATES = 0;

    // Declare LocationManager
    protected LocationManager locationManager;

    /**
     * The lookup runs once, here; later getter calls do not refresh it unless getLocation() is
     * called again.
     */
    public GPSTracker() {
        getLocation();
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getAccu() {
        return accu;
    }

    /**
     * 1 indicates accur by GPS
     * 2 indicates accur by net
     * 0 indicates close
     * 3 indicates no location was obtained
     *
     * @return type
     */
    public int getType() {
        return type;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getAdminArea() {
        return adminArea;
    }

    public String getLocality() {
        return locality;
    }

    public Location getLocation() {
        try {
            // Without a context, nothing is queried, and the fields keep their defaults.
            if (CoreUtil.getContext() == null) {
                return null;
            }
            locationManager = (LocationManager) CoreUtil.getContext()
                    .getSystemService(Context.LOCATION_SERVICE);

            // get GPS status
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // Get Network status
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Type 0 is only set when both providers are off. When a provider is on but has no
            // last known fix, type stays 3.
            if (!isGPSEnabled && !isNetworkEnabled) {
                type = 0;
            } else {
               // If both are allowed to use GPS location first,if it can not be obtained, then use the network
                if (isGPSEnabled) {
                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }

                    if(location != null){
                        type = TYPE_GPS;
                    }
                }
              // If both are allowed to use GPS location first , if it can not be obtained , then use the network
                if (isNetworkEnabled) {
                    // The network is asked only when GPS produced no fix, so a GPS fix is never
                    // overwritten.
                    if (location == null) {
                        AdLogUtil.TAN.d("Positioning through the network");
                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }

                        if(location != null){
                            type = TYPE_NETWORK;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception here, such as a missing location permission, is logged and swallowed.
            // Whatever location was already set is still used below.
            AdLogUtil.TAN.e(e.getMessage());
            AdLogUtil.TAN.e("Error : Location Impossible to connect to LocationManager");
        }

        if (location != null) {
            updateGPSCoordinates(location);
            updateGeoCityLocation(location);
        }
        return location;
    }

    /**
     * Refresh the latitude and longitude
     */
    private void updateGPSCoordinates(Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // Accuracy is cut to whole meters, not rounded: 12.7 m becomes 12.
            accu = (int) location.getAccuracy();
        }
    }

    /**
     * Resolve the address fields for the location
     */
    private void updateGeoCityLocation(Location location) {
        try {
            Geocoder gc = new Geocoder(CoreUtil.getContext());
            List<Address> addresses = gc.getFromLocation(location
                    .getLatitude(), location.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                adminArea = address.getAdminArea();
                countryCode = address.getCountryCode();
                countryName = address.getCountryName();
                locality = address.getLocality();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
