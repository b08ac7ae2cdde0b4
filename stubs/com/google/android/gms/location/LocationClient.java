// Stand-in for Google Play services' LocationClient (no jar is served). It hands on to the
// platform's LocationManager: the last fix is the newest of the enabled providers' last known
// locations, and updates are those providers' updates, delivered on the main thread.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands location work to LocationManager. Unlike the library, connect() calls onConnected before
 * it returns rather than later in the background, and the failed listener is ignored.
 */
public class LocationClient implements GooglePlayServicesClient {

    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private final LocationManager locationManager;
    private final Map<LocationListener, android.location.LocationListener> requests = new HashMap<>();
    private boolean connected;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                          GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.callbacks = callbacks;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void connect() {
        connected = true;
        callbacks.onConnected(null);
    }

    @Override
    public void disconnect() {
        connected = false;
        for (android.location.LocationListener relay : requests.values()) {
            locationManager.removeUpdates(relay);
        }
        requests.clear();
        callbacks.onDisconnected();
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    public Location getLastLocation() {
        checkConnected();
        Location last = null;
        for (String provider : locationManager.getProviders(true)) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l != null && (last == null || l.getTime() > last.getTime())) {
                last = l;
            }
        }
        return last;
    }

    public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
        checkConnected();
        removeLocationUpdates(listener);
        android.location.LocationListener relay = listener::onLocationChanged;
        requests.put(listener, relay);
        for (String provider : locationManager.getProviders(true)) {
            // Only the interval is passed on; the priority and fastest interval are dropped.
            locationManager.requestLocationUpdates(provider, request.getInterval(), 0, relay, Looper.getMainLooper());
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        checkConnected();
        android.location.LocationListener relay = requests.remove(listener);
        if (relay != null) {
            locationManager.removeUpdates(relay);
        }
    }

    private void checkConnected() {
        if (!connected) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        }
    }
}
