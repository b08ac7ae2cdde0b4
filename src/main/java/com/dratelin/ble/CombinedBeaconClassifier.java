package com.dratelin.ble;

/**
 * Combines {@link IdleTimeClassifier} and {@link DropCountClassifier}: a {@link Beacon} falls
 * into the longest idle class that either of them reports.
 */
public class CombinedBeaconClassifier implements BeaconClassifier {

    private BeaconClassifier idleClassifier = new IdleTimeClassifier();
    private BeaconClassifier dropClassifier = new DropCountClassifier();

    /**
     * Long takes priority over medium, and medium over short, so at most one class holds. For
     * example, 5 s of idle time (short) with 20 drops (medium) counts as medium.
     */
    @Override
    public boolean isShortIdle(Beacon beacon) {
        return !isMediumIdle(beacon) && !isLongIdle(beacon) &&
                (idleClassifier.isShortIdle(beacon) || dropClassifier.isShortIdle(beacon));
    }

    @Override
    public boolean isMediumIdle(Beacon beacon) {
        return !isLongIdle(beacon) &&
                (idleClassifier.isMediumIdle(beacon) || dropClassifier.isMediumIdle(beacon));
    }

    @Override
    public boolean isLongIdle(Beacon beacon) {
        return idleClassifier.isLongIdle(beacon) || dropClassifier.isLongIdle(beacon);
    }
}
