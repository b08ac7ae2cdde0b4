package com.dratelin.model.stats;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK block of a tracking event: the modules loaded, by name, with their versions.
 */
public class TrackingSDK {

    private final Map<String, String> modules = new LinkedHashMap<>();

    public synchronized void addModule(String name, String version) {
        modules.put(name, version);
    }
}
