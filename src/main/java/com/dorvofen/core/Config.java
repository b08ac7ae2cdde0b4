package com.dorvofen.core;

import java.io.InputStream;
import java.util.Properties;

/**
 * A utility class for accessing resources from the
 * configuration file config.properties.
 */
public final class Config {

    /**
     * The web application environment for the Core.
     */
    public static final String ENVIRONMENT;
    /**
     * The MaaS SDK version.
     */
    public static final String SDK_VERSION;
    /**
     * The base URL for the web service for the Core.
     */
    public static final String BASE_URL;
    /**
     * The base analytics URL for the Core.
     */
    public static final String BASE_ANALYTICS_URL;
    /**
     * Whether we are in debug or not.
     */
    public static final boolean DEBUG;

    static {
        // load configuration file
        final Properties prop = new Properties();
        // Any failure, including a missing resource (null stream), becomes a RuntimeException.
        // Config then fails to initialize, and every access to it fails.
        try (InputStream in = Config.class.getClassLoader().getResourceAsStream("com/dorvofen/core/internal/config.properties")) {
            prop.load(in);

            // A key that is absent leaves its constant null.
            ENVIRONMENT = prop.getProperty("environment");
            SDK_VERSION = prop.getProperty("sdkVersion");
            BASE_URL = prop.getProperty("baseUrl");
            BASE_ANALYTICS_URL = prop.getProperty("baseAnalyticsUrl");
            // DEBUG is true only when the value is "true", ignoring case. A missing key gives
            // false.
            DEBUG = Boolean.parseBoolean(prop.getProperty("debug"));

        } catch (Exception e) {
            throw new RuntimeException("Could not read config.properties file.", e);
        }
    }
}
