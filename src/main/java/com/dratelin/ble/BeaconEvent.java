package com.dratelin.ble;

import android.content.Intent;

/**
 * A change of a beacon's state. Discoveries and timeouts go to the app as broadcasts whose action
 * tells the type and whose extra holds the beacon.
 */
public class BeaconEvent {

    public static final String ACTION_BEACON_DISCOVERY = "com.dratelin.action.BEACON_DISCOVERY";
    public static final String ACTION_BEACON_TIMEOUT = "com.dratelin.action.BEACON_TIMEOUT";
    public static final String EXTRA_BEACON = "com.dratelin.apm.extras.beacon";

    public enum Type {
        BEACON_DISCOVERY, BEACON_UPDATE, BEACON_DROPPING, BEACON_TIMEOUT
    }

    private final Type type;
    private final Beacon beacon;

    public BeaconEvent(Type type, Beacon beacon) {
        this.type = type;
        this.beacon = beacon;
    }

    public static BeaconEvent fromIntent(Intent intent) {
        Type type = ACTION_BEACON_TIMEOUT.equals(intent.getAction()) ? Type.BEACON_TIMEOUT
                : ACTION_BEACON_DISCOVERY.equals(intent.getAction()) ? Type.BEACON_DISCOVERY : null;
        return new BeaconEvent(type, (Beacon) intent.getSerializableExtra(EXTRA_BEACON));
    }

    /**
     * The broadcast of this event, or null for the types that are not broadcast.
     */
    public Intent toIntent() {
        String action = type == Type.BEACON_DISCOVERY ? ACTION_BEACON_DISCOVERY
                : type == Type.BEACON_TIMEOUT ? ACTION_BEACON_TIMEOUT : null;
        if (action == null) {
            return null;
        }
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_BEACON, beacon);
        return intent;
    }

    public Type getType() {
        return type;
    }

    public Beacon getBeacon() {
        return beacon;
    }

    @Override
    public String toString() {
        return type + " " + beacon;
    }
}
