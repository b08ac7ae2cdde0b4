/*
 * Represents one tracking event as Gson serializes it: the payload goes under "event", next to the
 * device and SDK objects passed in. User and custom variables are set after construction, and
 * schema and source are produced by decodeString. The date is filled with a local timestamp only
 * when the payload is null.
 */
package com.dratelin.model.stats;

import com.google.gson.annotations.SerializedName;
import com.dratelin.DeviceUtils;

import java.util.Map;

public class TrackingEvent {

    private final String source;
    @SerializedName("event")
    private TrackingValue payload;

    private final TrackingSDK sdk;
    private final TrackingDevice device;
    private String date;
    private final String schema;
    private TrackingUser user;
    private Map<String, String> customVars;

    public TrackingEvent(TrackingValue payload, TrackingDevice device, TrackingSDK sdk) {
        // Both calls pass the same length argument, so the two strings have equal length; only the
        // first-byte and start-index arguments differ, by one.
        schema = decodeString(encodedTable[6], encodedTable[6], encodedTable[6]).intern();
        source = decodeString(encodedTable[6] + 1,
                encodedTable[6] + 1, encodedTable[6]).intern();
        this.payload = payload;
        this.device = device;
        this.sdk = sdk;

        // A payload-less event, as from TrackingManager.createEvent(), is the only kind stamped
        // with a date.
        if (payload == null) {
            date = DeviceUtils.getLocalTimestamp();
        }
    }

    public void setUser(TrackingUser user) {
        this.user = user;
    }

    public void setCustomVars(Map<String, String> customVars) {
        this.customVars = customVars;
    }

    private static final byte[] encodedTable = {22, 61, 120, 47, 11, -11, 0, -6};

    private static int seedValue = 122;

    // Decodes a string from the encoded table.
    private static String decodeString(int countBasedOnSeed, int seedFactor, int constant) {
        // The length is constant*4+3 and the first byte is seedFactor*33+50. The index starts at 5
        // minus twice the first argument and is incremented before each read, so entry 6-2*first
        // is used first. Each later byte is the previous one minus the entry, minus 4.
        byte[] etbl = encodedTable;
        int res = seedFactor*33 + 50;
        int key = (5 - countBasedOnSeed*2);
        byte[] buf = new byte[constant*4 + 3];
        int i = 0;
        if (null == etbl) {
            res = -res + buf.length - 4;
        }
        while (true){
            key++;
            buf[i++] = (byte) res;
            if (i == buf.length)
                return new String(buf, 0);
            res = -etbl[key] + res - 4;
        }
    }
}
