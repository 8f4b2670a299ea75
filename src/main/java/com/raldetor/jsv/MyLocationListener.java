/*
 * Stores the latitude and longitude of each location update in static fields, so other code can
 * read the latest fix without a reference to the listener; provider changes are only logged.
 */
package com.raldetor.jsv;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

public class MyLocationListener implements LocationListener {

    /**
     * Both read 0.0 until the first update arrives.
     */
    public static double latitude;
    public static double longitude;

    private static final String LOGTAG = "LogsAndroid";

    @Override
    public void onLocationChanged(Location loc) {

        loc.getLatitude();
        loc.getLongitude();

        latitude = loc.getLatitude();
        longitude = loc.getLongitude();

        Log.d(LOGTAG, "TAKE POS");
    }

    @Override
    public void onProviderDisabled(String provider) {

        Log.d(LOGTAG, "GPS DISABLED");
    }

    @Override
    public void onProviderEnabled(String provider) {

        Log.d(LOGTAG, "GPS ENABLED");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
