package com.dratelin.ble;

/**
 * Decides if the {@link Beacon} is idle or not according to following rules:
 *
 * <ul>
 *     <li>short idle: more than 4 and less than 7 seconds of idle time</li>
 *     <li>medium idle: at least 7 and less than 10 seconds of idle time</li>
 *     <li>long idle: 10 or more seconds of idle time</li>
 * </ul>
 *
 */
public class IdleTimeClassifier implements BeaconClassifier {

    private static final int SHORT_IDLE_TIME = 4000;
    private static final int MEDIUM_IDLE_TIME = 7000;
    private static final int LONG_IDLE_TIME = 10000;

    /**
     * Idle time is compared in milliseconds. Exactly 4000 ms is in no class, 7000 ms is medium,
     * and 10000 ms is long.
     */
    @Override
    public boolean isShortIdle(Beacon beacon) {
        return beacon.getIdleTime() > SHORT_IDLE_TIME && beacon.getIdleTime() < MEDIUM_IDLE_TIME;
    }

    @Override
    public boolean isMediumIdle(Beacon beacon) {
        return beacon.getIdleTime() >= MEDIUM_IDLE_TIME && beacon.getIdleTime() < LONG_IDLE_TIME;
    }

    @Override
    public boolean isLongIdle(Beacon beacon) {
        return beacon.getIdleTime() >= LONG_IDLE_TIME;
    }
}
