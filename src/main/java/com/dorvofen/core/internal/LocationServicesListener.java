/*
 * A single shared listener that forwards each location from the Play services client to
 * LocationConnector.stopLocationListener.
 */
package com.dorvofen.core.internal;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

/**
 * Hands a location from Play services' location client to the pending location requests.
 */
public final class LocationServicesListener implements LocationListener {

    private static LocationServicesListener mInstance;

    private LocationServicesListener() {
    }

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized LocationListener getInstance() {
        if (mInstance == null) {
            mInstance = new LocationServicesListener();
        }
        return mInstance;
    }

    @Override
    public void onLocationChanged(Location location) {
        LocationConnector.stopLocationListener(location);
    }
}
