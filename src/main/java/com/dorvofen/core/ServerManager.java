package com.dorvofen.core;

/**
 * Where the core sends its events.
 */
public final class ServerManager {

    private ServerManager() {
    }

    public static String getAnalyticsUrl() {
        return Config.BASE_ANALYTICS_URL;
    }
}
