// Stand-in for Google Play services' com.google.android.gms.location.Geofence (no jar is served): a
// circular region that Play services watches under a request id.
package com.google.android.gms.location;

import java.io.Serializable;

/**
 * Builds fences as CircularFence, the concrete type that GeofencingApi casts each added fence to.
 */
public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private int transitionTypes;
        private long expiration;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            this.expiration = durationMillis;
            return this;
        }

        public Geofence build() {
            // Unlike the library's build(), this build() does not require an expiration duration;
            // if it is never set, it stays 0.
            if (requestId == null || radius <= 0 || transitionTypes == 0) {
                throw new IllegalArgumentException("Request id, circular region and transition types must be set.");
            }
            return new CircularFence(requestId, latitude, longitude, radius, transitionTypes, expiration);
        }
    }
}

/** A fence as the builder makes it: its circle and the transitions to report; inside is kept by GeofencingApi. */
final class CircularFence implements Geofence, Serializable {

    private final String id;
    final double latitude;
    final double longitude;
    final float radius;
    final int transitionTypes;
    private final long expiration;
    transient boolean inside;

    CircularFence(String id, double latitude, double longitude, float radius, int transitionTypes, long expiration) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.transitionTypes = transitionTypes;
        this.expiration = expiration;
    }

    @Override
    public String getRequestId() {
        return id;
    }

    @Override
    public String toString() {
        return "Geofence[" + id + " " + latitude + "," + longitude + " r=" + radius + " t=" + transitionTypes + " e=" + expiration + "]";
    }
}
