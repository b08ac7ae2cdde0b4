package com.dratelin.ble;

/**
 * Classifies how long a {@link Beacon} has been idle.
 */
public interface BeaconClassifier {

    /**
     * The shown implementations never return true for more than one class, and may return false
     * for all three.
     */
    boolean isShortIdle(Beacon beacon);
    boolean isMediumIdle(Beacon beacon);
    boolean isLongIdle(Beacon beacon);
}
