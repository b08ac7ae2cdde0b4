// Stand-in for Google Play services' GeofencingApi (no jar is served). The fences are kept per
// PendingIntent; this device has no location fix, so none of them is ever entered or left.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {

    private final Map<PendingIntent, List<Geofence>> watched = new HashMap<>();

    public synchronized void addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent pendingIntent) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        List<Geofence> list = watched.get(pendingIntent);
        if (list == null) {
            list = new ArrayList<>();
            watched.put(pendingIntent, list);
        }
        list.addAll(geofences);
    }
}
