// Stand-in for Google Play services' GeofencingEvent (no jar is served). This device has no
// location fix, so an event read from an intent triggers no fence and reports the geofence service
// as not available.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.Collections;
import java.util.List;

public class GeofencingEvent {

    private GeofencingEvent() {
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent();
    }

    public List<Geofence> getTriggeringGeofences() {
        return Collections.emptyList();
    }

    public Location getTriggeringLocation() {
        return null;
    }

    public int getErrorCode() {
        return GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE;
    }

    public int getGeofenceTransition() {
        return -1;
    }
}
