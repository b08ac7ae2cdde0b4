/*
 * Holds a geofence from the remote API, an id and name plus a circle given as a centre location
 * and a radius. toGoogleGeofence converts it into a Play services fence that reports both entering
 * and exiting, never expires, and carries this geofence's id. The id lets a transition from Play
 * services be matched back to this object.
 */
package com.dratelin.model.content;

import java.io.Serializable;

/**
 * A geofence of the remote API: a circle (scope) around a location.
 */
public class Geofence implements Serializable {

    private static final long serialVersionUID = 4306217004318573346L;

    private String id;
    private String name;
    private Scope scope;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Scope getScope() {
        return scope;
    }

    /**
     * The fence as Play services watches it, entered and left, under this geofence's id.
     */
    public com.google.android.gms.location.Geofence toGoogleGeofence() {
        // The id becomes the request id, so Play services reports transitions under it. The scope
        // and its location must be present when this is called.
        return new com.google.android.gms.location.Geofence.Builder()
                .setRequestId(id)
                .setCircularRegion(scope.getLocation().getLatitude(), scope.getLocation().getLongitude(), scope.getRadius())
                .setTransitionTypes(com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER
                        | com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT)
                .setExpirationDuration(com.google.android.gms.location.Geofence.NEVER_EXPIRE)
                .build();
    }

    /**
     * The circle of the fence. Play services reads the radius in meters.
     */
    public static class Scope implements Serializable {
        private static final long serialVersionUID = -8123399622130468531L;
        private Location location;
        private float radius;

        public Location getLocation() {
            return location;
        }

        public float getRadius() {
            return radius;
        }
    }

    /**
     * Latitude and longitude in degrees, as passed to setCircularRegion.
     */
    public static class Location implements Serializable {
        private static final long serialVersionUID = 2951093224418930021L;
        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
