package com.dratelin.ble;

/**
 * Decides if the {@link Beacon} is idle or not according to following rules:
 *
 * <ul>
 *     <li>short idle: more than <code>4</code> and at most <code>10</code> {@link Beacon#estimateDropsFromLastUpdate}</li>
 *     <li>medium idle: more than <code>10</code> and at most <code>45</code> {@link Beacon#estimateDropsFromLastUpdate}</li>
 *     <li>long idle: more than <code>45</code> {@link Beacon#estimateDropsFromLastUpdate}</li>
 * </ul>
 *
 */
public class DropCountClassifier implements BeaconClassifier {

    private static final int SHORT_IDLE_DROPS = 4;
    private static final int MEDIUM_IDLE_DROPS = 10;
    private static final int LONG_IDLE_DROPS = 45;

    /**
     * 0 to 4 drops is in no class. Boundaries: 10 drops is short, 11 and 45 are medium, and 46 is
     * long.
     */
    @Override
    public boolean isShortIdle(Beacon beacon) {
        return beacon.estimateDropsFromLastUpdate() > SHORT_IDLE_DROPS &&
                beacon.estimateDropsFromLastUpdate() <= MEDIUM_IDLE_DROPS;
    }

    @Override
    public boolean isMediumIdle(Beacon beacon) {
        return beacon.estimateDropsFromLastUpdate() > MEDIUM_IDLE_DROPS &&
                beacon.estimateDropsFromLastUpdate() <= LONG_IDLE_DROPS;
    }

    @Override
    public boolean isLongIdle(Beacon beacon) {
        return beacon.estimateDropsFromLastUpdate() > LONG_IDLE_DROPS;
    }
}
