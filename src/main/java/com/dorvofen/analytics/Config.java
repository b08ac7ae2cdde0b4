package com.dorvofen.analytics;

/**
 * The analytics module's settings: its server and versions, from the core's configuration.
 */
final class Config {

    static final String BASE_URL = com.dorvofen.core.Config.BASE_URL;
    static final String SDK_VERSION = com.dorvofen.core.Config.SDK_VERSION;
    /** The module ships with the core of its own version. */
    static final String CORE_REQUIRED_VERSION = com.dorvofen.core.Config.SDK_VERSION;
    static final String ENVIRONMENT = com.dorvofen.core.Config.ENVIRONMENT;

    private Config() {
    }
}
