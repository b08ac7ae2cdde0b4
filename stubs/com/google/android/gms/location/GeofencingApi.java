// Stand-in for Google Play services' GeofencingApi (no jar is served). It does geofencing's work on
// this device: the fences are kept per PendingIntent for as long as the app's process lives; each
// location update of the platform's LocationManager is compared with them, and on entering or leaving
// fences the PendingIntent is sent with the extras that GeofencingEvent reads.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {

    private final Map<PendingIntent, Map<String, CircularFence>> watched = new HashMap<>();
    private final android.location.LocationListener relay = this::onLocationChanged;
    private Context context;

    public synchronized void addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent pendingIntent) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        Context app = client.getContext().getApplicationContext();
        if (app != context) {
            // Another process of the app: the fences of the one before went with it.
            watched.clear();
            context = app;
            LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider, 0, 0, relay, Looper.getMainLooper());
            }
        }
        Map<String, CircularFence> fences = watched.get(pendingIntent);
        if (fences == null) {
            fences = new LinkedHashMap<>();
            watched.put(pendingIntent, fences);
        }
        // A fence added again under its request id replaces the one before.
        for (Geofence fence : geofences) {
            fences.put(fence.getRequestId(), (CircularFence) fence);
        }
    }

    public synchronized void removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        watched.remove(pendingIntent);
    }

    private synchronized void onLocationChanged(Location location) {
        for (Iterator<Map.Entry<PendingIntent, Map<String, CircularFence>>> it = watched.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<PendingIntent, Map<String, CircularFence>> entry = it.next();
            ArrayList<CircularFence> entered = new ArrayList<>();
            ArrayList<CircularFence> left = new ArrayList<>();
            for (CircularFence fence : entry.getValue().values()) {
                float[] distance = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), fence.latitude, fence.longitude, distance);
                boolean inside = distance[0] <= fence.radius;
                if (inside != fence.inside) {
                    fence.inside = inside;
                    int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                    if ((fence.transitionTypes & transition) != 0) {
                        (inside ? entered : left).add(fence);
                    }
                }
            }
            try {
                send(entry.getKey(), Geofence.GEOFENCE_TRANSITION_ENTER, entered, location);
                send(entry.getKey(), Geofence.GEOFENCE_TRANSITION_EXIT, left, location);
            } catch (PendingIntent.CanceledException e) {
                // A cancelled PendingIntent takes its fences with it.
                it.remove();
            }
        }
    }

    private void send(PendingIntent pendingIntent, int transition, ArrayList<CircularFence> fences, Location location)
            throws PendingIntent.CanceledException {
        if (!fences.isEmpty()) {
            Intent event = new Intent();
            event.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
            event.putExtra(GeofencingEvent.EXTRA_FENCES, fences);
            event.putExtra(GeofencingEvent.EXTRA_LOCATION, location);
            pendingIntent.send(context, 0, event);
        }
    }
}
