package com.dratelin.model.content;

import com.dratelin.ble.BeaconGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds the remote region that a watched beacon group stands for, by UUID.
 */
public class RegionResolver {

    private static List<Region> sRegions = new ArrayList<>();

    public static synchronized void init(List<Region> regions) {
        sRegions = new ArrayList<>(regions);
    }

    /**
     * Null when no known region has the group's UUID.
     */
    public static synchronized Region resolve(BeaconGroup group) {
        for (Region region : sRegions) {
            if (group.getUUID() != null && region.getUUID() != null && key(region.getUUID()).equals(key(group.getUUID()))) {
                return region;
            }
        }
        return null;
    }

    private static String key(String uuid) {
        return uuid.replace("-", "").toLowerCase(Locale.US);
    }
}
