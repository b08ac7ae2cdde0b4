package com.dorvofen.core.internal;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for retrieving location. If both Google Play Services is available and LocationClient
 * is connected, then it will get a last location from it. Otherwise, it will resort to getting
 * a last location from device's Location Manager. Location Manager is the standard Android geolocation
 * API.
 */
public class LocationConnector {

    /**
     * Abstract class that must be implemented to receive
     * Location data when calling getBestLocation. The implementation
     * receives a Location object or a null object if a location
     * could not be retrieved.
     */
    public static abstract class OnLocationReceivedListener implements Runnable {

        /**
         * Is called when the location object has been found or when the search has timed out.
         * @param location will be null if no location data was found or there was an error retrieving the location.
         */
        public abstract void onLocationReceived(Location location);

        /**
         * This is the timeout posted by getCurrentManagerLocation. It delivers null to this
         * listener only and drops it from the waiting list. The location request keeps running
         * while other listeners still wait.
         */
        @Override
        public void run() {
            if (mListeners != null) {
                synchronized (mListeners) {
                    mListeners.remove(this);
                    if (mListeners.isEmpty() && mLocationManager != null) {
                        mLocationManager.removeUpdates(mLocationManagerListener);
                    }
                }
            }

            onLocationReceived(null);
        }
    }

    private static LocationManager mLocationManager;
    private static List<OnLocationReceivedListener> mListeners;

    /**
     * Created when the class loads, so the loading thread must have a Looper. Timeouts run on that
     * thread.
     */
    private static Handler mTimerHandler = new Handler();

    /**
     * Checks to see whether the passed-in Location object is older than
     * two minutes.
     * @param loc the Location object to perform the check on.
     * @return true if the passed-in Location object is older than 2 minutes.
     */
    public static boolean isLocationSignificantlyOlder(Location loc) {
        // The difference is negative for past fixes. A fix 3 minutes old gives -180000, which is
        // older. One exactly 2 minutes old gives -120000, which is not.
        return (loc.getTime() - System.currentTimeMillis()) < -120000;
    }
    
    /**
     * The list is created lazily, outside the lock. A listener already waiting is not added twice.
     */
    protected static void addNewListener(OnLocationReceivedListener listener) {
        if (listener == null)
            throw new IllegalArgumentException("OnLocationReceivedListener cannot be null");

        if (mListeners == null)
            mListeners = new ArrayList<OnLocationReceivedListener>();

        synchronized(mListeners) {
            if (!mListeners.contains(listener))
                mListeners.add(listener);
        }
    }
    
    /**
     * Gets the best last or current location.
     * @param context App context.
     * @param listener callback to handle location call.
     */
    public static void getBestLocation(Context context, OnLocationReceivedListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null when getting the best location");
        }
        
        // Registered before the lookup so that a cached fix reaches this listener, and every other
        // waiting one, through stopLocationListener.
        addNewListener(listener);

        Location lastLocation = getLastKnownLocation(context); 
        if (lastLocation != null) {
            stopLocationListener(lastLocation);            
        } else if (mListeners.contains(listener)) {
            // A Play services lookup refused for lack of permission has already answered it with
            // null.
            getCurrentManagerLocation(context, listener);
        }
    }

    /**
     * Gets last known location.
     * @param context App context.
     * @return the last location.
     */
    public static Location getLastKnownLocation(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null when getting the last known location");
        }
        
        // Play Services is tried first. NoClassDefFoundError means the library is absent, and the
        // LocationManager fallback below is used instead.
        Location location = null; 
        try {
            location = LocationServicesConnector.getLastKnownServicesLocation();
        } catch (NoClassDefFoundError e) {
            // Necessary when the developer has not included Google Play Services in her distribution
        }
                
        if (location == null) {
            location = getLastKnownManagerLocation(context);
        }
        
        return location;
    }
    
    /**
     * Gets last location via Location Manager.
     * @param context the context to use
     * @return the last location
     */
    protected static Location getLastKnownManagerLocation(Context context) {
        if (context == null)
            throw new IllegalArgumentException("Context cannot be null when getting the last location");

        Location location = null;
        
        Criteria crit = new Criteria();
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are considered. With none enabled, or with a fix older than two
        // minutes, this returns null.
        String bestProvider = locationManager.getBestProvider(crit, true);
        if (bestProvider != null) {
            try {
            	location = locationManager.getLastKnownLocation(bestProvider);
            	if (null != location && isLocationSignificantlyOlder(location)) {
            		location = null;
            	}
            } catch (SecurityException e) {
                // User has not given permission for one of the available providers
            }
        }
        
        return location;
    }

    /**
     * Gets the best current location.
     * @param context App context.
     * @param listener callback to handle location call.
     */
    public static void getCurrentManagerLocation(Context context, OnLocationReceivedListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null when getting the current location");
        }
        
        addNewListener(listener);
        
        Criteria crit = new Criteria();
        // Kept static so that stopLocationListener can unregister the updates later.
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        // Fall back to the passive provider when no enabled provider is found
        String bestProvider = mLocationManager.getBestProvider(crit, true);
        if (bestProvider == null) {
            bestProvider = LocationManager.PASSIVE_PROVIDER;
        }
        
        // With 0 ms and 0 m limits, the first update ends the request for all listeners. Each
        // listener's timeout fires after 30000 ms. Without permission, all waiting listeners get
        // null at once.
        try {        
            mLocationManager.requestLocationUpdates(bestProvider, 0, 0.0f, mLocationManagerListener);

            // Set timeout runnable on listener
            mTimerHandler.postDelayed(listener, 30000);
        } catch (SecurityException e) {
            // User has not given permission for one of the available providers
            stopLocationListener(null);
        }
    }
    
    /**
     * Any fix, or the provider being disabled, ends the pending request for every waiting
     * listener.
     */
    private static LocationListener mLocationManagerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location loc) {
            stopLocationListener(loc);
        }
        
        @Override
        public void onProviderDisabled(String provider) {
            stopLocationListener(null);
        }

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
    };

    /**
     * Stop the location listener
     */
    protected static void stopLocationListener(Location location) {
    	// Empties the list and unregisters from both the LocationManager and Play Services. It then
    	// delivers the same location, which may be null, to every listener that was waiting.
    	if (mListeners != null) {
    	    synchronized(mListeners) {
    	        List<OnLocationReceivedListener> waiting = new ArrayList<OnLocationReceivedListener>(mListeners);
    	        mListeners.clear();
    	        
                if (mLocationManager != null && mLocationManagerListener != null) {
                    mLocationManager.removeUpdates(mLocationManagerListener);
                }
                
                try {
                    LocationServicesConnector.stopLocationListener();
                } catch (NoClassDefFoundError e) {
                    // Either Google Play Services is NOT on the compile path for this application, 
                    // or user did not want to use Google Play Services at compile time
                }

    	        for (OnLocationReceivedListener listener : waiting) {
                    // Cancelling the timeout stops it from later delivering a second, null result
                    // to a listener already answered.
                    mTimerHandler.removeCallbacks(listener);
    	            listener.onLocationReceived(location);
    	        }
    	    }
    	}
    }    
}
