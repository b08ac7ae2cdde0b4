/*
 * Declares the configuration contract: typed getters for network timeouts, monitoring periods,
 * credentials, endpoint and flags, plus key lookups and an editor for credentials and the halted
 * flag. A ConfigSource fills a DefaultApmConfig through load and answers key lookups with
 * ConfigValue, whose empty state lets a caller move on to the next source. ConfigWriterFactory
 * builds a ConfigWriter bound to one DefaultApmConfig. The default methods near the end are
 * aliases that forward to the core getters, so an implementation only has to supply the core set.
 */
package com.dratelin.config;

import android.content.Context;

/**
 * Anything that needs a config should be able to get it out of here.
 *
 */
public interface ApmConfig {

    interface ConfigWriterFactory {

        /**
         * Takes the concrete DefaultApmConfig; the writer in SharedPrefsConfigWriterFactory uses
         * this reference to assign the config's fields right after storing each value.
         */
        ConfigWriter createWriter(DefaultApmConfig config);

    }

    interface ConfigWriter {

        void setAppKey(String appKey);

        void setSecret(String secret);

        void setHalted(boolean halted);
    }

    interface ConfigSource {

        /**
         * DefaultApmConfig calls this once per source, front to back, so a later source sees
         * whatever earlier sources already wrote into config.
         */
        void load(Context context, DefaultApmConfig config);

        ConfigValue<String> getString(String key);

        ConfigValue<Integer> getInt(String key);

        ConfigValue<Boolean> getBoolean(String key);

        class ConfigValue<T> {

            /**
             * Null is what marks a value as empty, so of(null) also gives a value for which
             * isEmpty returns true.
             */
            private T value = null;

            private ConfigValue(T value) {
                this.value = value;
            }

            private ConfigValue() {

            }

            public T get() {
                return value;
            }

            public boolean isEmpty() {
                return value == null;
            }

            public static <T> ConfigValue<T> of(T value) {
                return new ConfigValue<>(value);
            }

            public static <T> ConfigValue<T> empty() {
                return new ConfigValue<>();
            }
        }

    }

    int getConnectTimeout();

    int getCacheEvictionTime();

    int getReadTimeout();

    int getMonitoringOnPeriod();

    int getBootRetryCount();

    String getAppKey();

    String getSecret();

    String getEndpoint();

    int getMonitoringOffPeriod();

    boolean isHalted();

    boolean isDebug();

    boolean isUseIdfa();

    String getString(String key);

    int getInt(String key);

    boolean getBoolean(String key);

    /**
     * DefaultApmConfig returns a writer that stores each value in SharedPreferences and then sets
     * the matching field on itself.
     */
    ConfigWriter newEditor(Context context);

    // The remote API and the beacon manager read these under their own names.

    default String getApiUrl() {
        return getEndpoint();
    }

    default String getApiKey() {
        return getAppKey();
    }

    default String getUsername() {
        return getAppKey();
    }

    default String getPassword() {
        return getSecret();
    }

    default int getConnectionTimeout() {
        return getConnectTimeout();
    }

    default int getSoTimeout() {
        return getReadTimeout();
    }

    default boolean isAdvertisingIdAllowed() {
        return isUseIdfa();
    }

    /**
     * Seconds after which a reset beacon that was not seen again, while ranging, times out,
     * less getMediumTime.
     */
    default int getShortTime() {
        return 25;
    }

    default int getMediumTime() {
        return 5;
    }

}
