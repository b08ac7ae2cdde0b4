// Stand-in for Google Play services' GeofencingEvent (no jar is served). It reads the intent that
// GeofencingApi sends on a transition: the transition, the fences that made it and the location
// that triggered it; an intent that no transition sent reports the geofence service as not available.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

    static final String EXTRA_TRANSITION = "com.google.android.gms.location.extra.TRANSITION";
    static final String EXTRA_FENCES = "com.google.android.gms.location.extra.FENCES";
    static final String EXTRA_LOCATION = "com.google.android.gms.location.extra.LOCATION";

    private final int transition;
    private final List<Geofence> fences;
    private final Location location;

    @SuppressWarnings("unchecked")
    private GeofencingEvent(Intent intent) {
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        List<Geofence> sent = (List<Geofence>) intent.getSerializableExtra(EXTRA_FENCES);
        fences = sent != null ? sent : new ArrayList<Geofence>();
        location = intent.getParcelableExtra(EXTRA_LOCATION);
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public List<Geofence> getTriggeringGeofences() {
        return fences;
    }

    public Location getTriggeringLocation() {
        return location;
    }

    /** 0 (no error) for an event of a transition. */
    public int getErrorCode() {
        return transition == -1 ? GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE : 0;
    }

    public int getGeofenceTransition() {
        return transition;
    }
}
