package com.galbenix.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.galbenix.R;
import com.galbenix.task.TaskListener;
import com.galbenix.ui.GeneralActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs one location request at a time for an activity and reports the first fix to the listener.
 * The fix is cached, so later requests on the same instance answer at once.
 */
public class LocationUtils {
    private GeneralActivity activity;
    private LocationManager locationManager;
    private Location lastLocation;
    private TaskListener<Location> taskListener;
    private LocationTimer timer;
    private boolean showLoader = true;
    private boolean isLaunchEnabled = false;
    private String propertyUUID;

    public LocationUtils(GeneralActivity act) {
        activity = act;
        locationManager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Only enabled providers are considered, so this may return null when none is on. Coarse
     * accuracy with no power limit lets the network provider qualify.
     */
    private String getBestProvider() {
        Criteria coarseCrit = new Criteria();
        coarseCrit.setAccuracy(Criteria.ACCURACY_COARSE);
        coarseCrit.setPowerRequirement(Criteria.NO_REQUIREMENT);
        coarseCrit.setAltitudeRequired(false);
        coarseCrit.setBearingRequired(false);
        coarseCrit.setSpeedRequired(false);
        coarseCrit.setCostAllowed(true);
        return locationManager.getBestProvider(coarseCrit, true);
    }

    /**
     * A null provider from getBestProvider is handled by the overload, which then returns false.
     */
    public boolean determineCurrentLocation(TaskListener<Location> task, long... runningMillis) {
        String provider = getBestProvider();
        return determineCurrentLocation(task, provider, runningMillis);
    }

    public boolean determineCurrentLocation(
            TaskListener<android.location.Location> task, String provider, long... runningMillis) {

        taskListener = task;
        // A java.util.Timer cannot schedule again after cancel(), so each request needs a fresh
        // one. The previous timer is cancelled before it is replaced.
        if (timer != null) {
            timer.cancel();
        }
        timer = new LocationTimer(provider, 100L, 0f, locListener);
        Log.d("LOCATION_UTILS", "Current provider: " + provider);
        // A cached fix completes at once. No provider check is made and no timer is started, and
        // the call still returns true.
        if (lastLocation != null) {
            Log.d("LOCATION_UTILS", "Last location: " + lastLocation.getLatitude() + " " + lastLocation.getLongitude());
            activity.dismissProgressDialog();
            taskListener.onComplete(lastLocation);
        } else {
            // if the provider is missing or disabled then return false
            if ((provider == null) || !locationManager.isProviderEnabled(provider)) {
                // Nothing is shown or scheduled here, and the listener is never called.
                return false;
            }

            // Launch timer
            timer.schedule(runningMillis);
        }
        return true;
    }

    public void showLoader(boolean showLoader) {
        this.showLoader = showLoader;
    }

    // Stops the request timer and location listener.
    public void stopListening() {
        // This also works before any request is made, while timer is still null.
        if (timer != null) {
            timer.cancel();
        }
        if (locationManager != null) {
            locationManager.removeUpdates(locListener);
        }
    }

    /**
     * One shared listener instance, so removeUpdates unregisters exactly what the timer tasks
     * registered.
     */
    LocationListener locListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d("LOCATION_UTILS", "my location onStatusChanged");
        }

        @Override
        public void onProviderEnabled(String provider) {
            // we can ignore this method
            Log.d("LOCATION_UTILS", "my location onProviderEnabled");
        }

        @Override
        public void onProviderDisabled(String provider) {
            // we can ignore this method
            Log.d("LOCATION_UTILS", "my location onProviderDisabled");
        }

        @Override
        public void onLocationChanged(Location loc) {
            Log.d("LOCATION_UTILS", "my location onLocationChanged");
            // If location is received, cancel timer, update
            // location and notify listener with new location
            if (loc != null) {
                // Cancelling first drops the pending request, removal and not-found tasks, so no
                // "not found" dialog follows a success.
                timer.cancel();
                lastLocation = loc;
                locationManager.removeUpdates(locListener);
                activity.dismissProgressDialog();
                taskListener.onComplete(loc);
            }

        }
    };

    /**
     * Timer to listen for Location Manager fix events.
     */
    private class LocationTimer extends Timer {

        private LocationListener locationListener;
        private String provider;
        private long minTime;
        private float minDistance;

        public LocationTimer(String provider,
                             long minTime,
                             float minDistance,
                             LocationListener locationListener) {
            this.provider = provider;
            this.minTime = minTime;
            this.minDistance = minDistance;
            this.locationListener = locationListener;
        }

        /**
         * Shows the progress dialog and, for each given running time,
         * schedules a request for location updates followed by its
         * removal once that time has passed. If no location is found
         * after all of them, a not-found message is shown.
         *
         * @param runningMillis The running times of the successive requests.
         */
        private void schedule(long... runningMillis) {
            // Example with runningMillis {5000, 10000}: request at 0, remove at 5000, request at
            // 5001, remove at 15001, not found at 15002. The extra 1 ms keeps each removal ahead
            // of the next request. With no values, the not-found task runs at once.
            long timeOffset = 0l;
            // Show loader dialog while looking for location
            if (showLoader) {
                activity.showProgressDialog("Locating you...");
            }
            for (long millis : runningMillis) {
                schedule(new RequestLocationUpdatesTask(), timeOffset);
                timeOffset += millis;
                schedule(new RemoveLocationUpdatesTask(), timeOffset);
                timeOffset += 1l;
            }
            schedule(new LocationNotFoundTask(), timeOffset);
        }

        @Override
        public void cancel() {
            // After this the timer accepts no new tasks, so a new request builds a new
            // LocationTimer.
            super.cancel();
            Log.d("LocationTimer", "Timer tasks cancelled");
        }

        /**
         * Listens for location changes.
         *
         */
        private class RequestLocationUpdatesTask extends TimerTask {
            @Override
            public void run() {
                Log.d("LocationTimer", "Request location updates");
                // requestLocationUpdates without a Looper argument needs a Looper thread, and the
                // Timer thread has none, so the call is posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        locationManager.requestLocationUpdates(provider, minTime, minDistance, locationListener);
                    }
                });
            }

        }

        /**
         * Removes the request for location updates at the end of a running time.
         */
        private class RemoveLocationUpdatesTask extends TimerTask {
            @Override
            public void run() {
                Log.d("LocationTimer", "Remove location updates listener");
                // Removal needs no Looper and runs directly on the Timer thread.
                locationManager.removeUpdates(locationListener);
            }

        }

        /**
         * Lets the user know that location could not be found.
         *
         */
        private class LocationNotFoundTask extends TimerTask {
            @Override
            public void run() {
                // The dialogs are touched on the UI thread only.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String noLocationString = activity
                                .getString(R.string.location_not_found);
                        activity.dismissProgressDialog();
                        activity.showMessageDialog("", noLocationString);
                    }
                });
            }
        }

    }

    public void launchMyCenters(boolean b, String propertyUUID) {
        this.isLaunchEnabled = b;
        this.propertyUUID = propertyUUID;
    }

}
