// Stand-in for AMap's network location client (not served): the last known network fix from
// Android's LocationManager, as "latitude,longitude", or null without one.
package com.amap.api.netlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class AMapNetworkLocationClient {

    private final LocationManager locationManager;

    public AMapNetworkLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public String getNetworkLocation() {
        Location fix = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        return fix == null ? null : fix.getLatitude() + "," + fix.getLongitude();
    }
}
