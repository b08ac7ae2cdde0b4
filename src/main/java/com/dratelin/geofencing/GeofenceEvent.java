/*
 * Turns a geofence broadcast Intent back into a plain object. The private constructor reads four
 * extras: a list of model geofences, a Location, a transition code and an error code. It looks
 * them up under keys that decode rebuilds from the DATA table. fromIntent is the public way to
 * create one, and the getters return the stored values unchanged. getError and hasError treat
 * error codes 0 and -1 as no error; otherwise the GeofenceError checks compare the enclosing
 * event's errorCode with the Play services status constants.
 */
package com.dratelin.geofencing;

import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.GeofenceStatusCodes;
import com.dratelin.model.content.Geofence;

import java.util.List;

public class GeofenceEvent {

    /**
     * Read only by decode: each output character is the previous one plus the next byte here, so
     * changing one byte shifts every later character of any string whose range covers it.
     */
    private static final byte[] DATA = {5, 48, -102, 104, 12, -2, -63, 63, 2, -13, 7, 8, 4, -12, 11, 5, -11, -9, 15, 3,
            -8, 3, -7, 8, -69, 51, 15, -3, -63, 55, 19, -4, -2, -17, 18, -69, 57, -2, 10, -9, -1, 9, -11, 2, -55, 70,
            -2, -17, 13, 5, -10, 11, -11, 6, -1, -15, 21, 5, -9, -11, 12, -2, -63, 63, 2, -13, 7, 8, 4, -12, 11, 5, -11,
            -9, 15, 3, -8, 3, -7, 8, -69, 51, 15, -3, -63, 55, 19, -4, -2, -17, 18, -69, 57, -2, 10, -9, -1, 9, -11, 2,
            -55, 55, 13, 0, -3, 3, -19, 4, 12, -11, 1, 12, -2, -63, 63, 2, -13, 7, 8, 4, -12, 11, 5, -11, -9, 15, 3, -8,
            3, -7, 8, -69, 51, 15, -3, -63, 55, 19, -4, -2, -17, 18, -69, 57, -2, 10, -9, -1, 9, -11, 2, -55, 70, -2,
            -9, -2, 0, -2, 13, -9, 5, -7, -8, 8, -2, 10, -9, -1, 9, -11, 2, 14, 12, -2, -63, 63, 2, -13, 7, 8, 4, -12,
            11, 5, -11, -9, 15, 3, -8, 3, -7, 8, -69, 51, 15, -3, -63, 55, 19, -4, -2, -17, 18, -69, 57, -2, 10, -9, -1,
            9, -11, 2, -55, 70, -2, -9, -2, 0, -2, 13, -9, 5, -7, -8, 13, 3, -12, -2, 19, -11, 6, -1};
    private static int sKey = 124;

    public static class Transition {
        /**
         * ENTER and EXIT equal Play services' GEOFENCE_TRANSITION_ENTER and
         * GEOFENCE_TRANSITION_EXIT, so getTransition can be compared with either set.
         */
        public static final int ENTER = 1;
        public static final int EXIT = 2;
    }

    private int errorCode; // com.google.android.gms.location.GeofenceStatusCodes
    private int transition;
    private List<Geofence> geofences;
    private Location location;

    @SuppressWarnings(value = "unchecked")
    private GeofenceEvent(Intent intent) {
        // All four keys share the seed DATA[103]; the second argument sets the key length (62
        // minus it) and the third sets where in DATA the deltas start.
        byte geofencesSeed = DATA[103];
        // getSerializableExtra gives null when the key is absent, and the unchecked cast holds
        // only if the sender stored a List of model Geofence.
        geofences = (List<Geofence>) intent.getSerializableExtra(
                decode(geofencesSeed, geofencesSeed, geofencesSeed | 0x6a).intern());
        byte locationSeed = DATA[103];
        byte locationLength = DATA[110];
        location = (Location) intent.getParcelableExtra(
                decode(locationSeed, locationLength, locationLength | 0xa6).intern());
        // A missing transition or error extra reads as 0, which getError counts as no error.
        transition = intent.getIntExtra(decode(DATA[103], DATA[0], DATA[40]).intern(), 0);
        errorCode = intent.getIntExtra(decode(DATA[103], DATA[38], DATA[29]).intern(), 0);
    }

    public static GeofenceEvent fromIntent(Intent intent) {
        return new GeofenceEvent(intent);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getTransition() {
        return transition;
    }

    public List<Geofence> getGeofences() {
        return geofences;
    }

    public Location getLocation() {
        return location;
    }


    /**
     * Allocates a GeofenceError through getError only to test it for null.
     */
    public boolean hasError() {
        return getError() != null;
    }

    /**
     * Returns null when errorCode is 0, which is the Play services success code, or -1, which
     * Play services reports when there is no error. Otherwise it returns a new object on each call.
     */
    public GeofenceError getError() {
        GeofenceError error = null;
        if (errorCode != 0 && errorCode != -1) {
            error = new GeofenceError();
        }
        return error;
    }

    // Decodes an obfuscated string from DATA.
    private static String decode(int seed, int length, int offset) {
        byte[] data = DATA;
        // Output length is 62 - length, so length must stay at or below 61 or out[0] fails; the
        // first delta read is DATA[offset + 5], because index is raised before each add.
        int value = 99 - seed * 2;
        int size = 62 - length;
        int index = offset + 4;
        byte[] out = new byte[size];
        int last = size - 1;
        int pos;
        if (data == null) {
            value += index;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            // The byte cast keeps the low 8 bits, so the running sum wraps modulo 256; new
            // String(out, 0) then maps each byte straight to a char 0..255 with no charset.
            out[pos] = (byte) value;
            int nextPos = pos + 1;
            if (pos == last) {
                return new String(out, 0);
            }
            index++;
            value += data[index];
            pos = nextPos;
        }
    }

    /**
     * An inner class, so each instance reads its event's errorCode; the checks are plain
     * equalities, so a code matching none of the three constants makes all of them false.
     */
    public class GeofenceError {

        public boolean isNotAvailable() {
            return (errorCode == GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE);
        }

        public boolean isTooManyGeofences() {
            return (errorCode == GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES);
        }

        public boolean isTooManyPendingIntents() {
            return (errorCode == GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS);
        }

    }

}
