package com.dorvofen.core.internal;

import android.location.Location;

import com.google.android.gms.location.LocationClient;
import com.dorvofen.core.PwCoreModule;

/*
 * This class is a "helper" class for LocationConnector. which will only be used at runtime if Google Play SDK is included
 * in LocationConnector when compiling your project with Core.
 */
public class LocationServicesConnector {

    /**
     * Cleared whenever Play Services updates are removed.
     */
    private static boolean mIsLocationServicesListenerInUse = false;

    /**
     * Gets the last location from Location Services API
     * @return the last location received by Google Play Location Services
     * @throws NoClassDefFoundError If Location Services was not present in the class path
     */
    public static Location getLastKnownServicesLocation() throws NoClassDefFoundError{
        // Returns null unless the client exists and is connected. Without permission it ends all
        // pending LocationConnector requests with null. NoClassDefFoundError propagates to the
        // caller, which catches it.
        Location location = null;

        LocationClient locationClient = PwCoreModule.getInstance().getLocationClient();
        if (locationClient != null && locationClient.isConnected()) {
            try {
                location = locationClient.getLastLocation();
            } catch (SecurityException e) {
                // User has not given permission for one of the available providers
                LocationConnector.stopLocationListener(null);
            }
        }

        return location;
    }

    /**
     * Stop the location listener
     * @throws NoClassDefFoundError If Location Services was not present in the class path
     */
    protected static void stopLocationListener() throws NoClassDefFoundError {
        // Updates can only be removed while connected, but the in-use flag is cleared either way.
        LocationClient locationClient = PwCoreModule.getInstance().getLocationClient();
        if (locationClient != null && locationClient.isConnected()) {
            locationClient.removeLocationUpdates(LocationServicesListener.getInstance());
        }

        mIsLocationServicesListenerInUse = false;
    }
}
