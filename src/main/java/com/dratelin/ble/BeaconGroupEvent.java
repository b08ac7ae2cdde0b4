package com.dratelin.ble;

/**
 * Posted when the first beacon of a watched group comes in range, or the last one leaves.
 */
public class BeaconGroupEvent {

    public enum Type {
        ENTER_GROUP, EXIT_GROUP
    }

    private final BeaconGroup group;
    private final Type type;

    public BeaconGroupEvent(BeaconGroup group, Type type) {
        this.group = group;
        this.type = type;
    }

    public BeaconGroup getGroup() {
        return group;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return type + " " + group;
    }
}
