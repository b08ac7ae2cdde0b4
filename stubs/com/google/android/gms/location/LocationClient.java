// Stand-in for Google Play services' LocationClient (no jar is served). It connects, but this
// device has no location fix: there is no last location and no update is ever delivered.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {

    private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
    private final Map<LocationListener, LocationRequest> requests = new HashMap<>();
    private boolean connected;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                          GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.callbacks = callbacks;
    }

    @Override
    public void connect() {
        connected = true;
        callbacks.onConnected(null);
    }

    @Override
    public void disconnect() {
        connected = false;
        requests.clear();
        callbacks.onDisconnected();
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    public Location getLastLocation() {
        checkConnected();
        return null;
    }

    public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
        checkConnected();
        requests.put(listener, request);
    }

    public void removeLocationUpdates(LocationListener listener) {
        checkConnected();
        requests.remove(listener);
    }

    private void checkConnected() {
        if (!connected) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        }
    }
}
