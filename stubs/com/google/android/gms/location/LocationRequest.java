// Stand-in for Google Play services' LocationRequest (no jar is served): how often and how
// precisely location updates are wanted.
package com.google.android.gms.location;

/**
 * Keeps the request's settings, but unlike the library it does not reject negative intervals.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3600000L;
    private long fastestInterval = 600000L;
    private int priority = 102;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    @Override
    public String toString() {
        return "LocationRequest[interval=" + interval + " fastest=" + fastestInterval + " priority=" + priority + "]";
    }
}
