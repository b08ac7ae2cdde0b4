/*
 * Reads a properties file from the app's assets and copies recognised settings into a
 * DefaultApmConfig, then keeps the parsed Properties so later key lookups can be answered from it.
 * The asset path and every key used in load are rebuilt at run time by decodeString from the byte
 * table at the end of the class. Numbers are trimmed and parsed as decimal ints, and a value that
 * fails to parse leaves the config's existing value in place. The appKey and secret are only
 * filled while still null, whereas the other settings overwrite whatever is already there.
 */
package com.dratelin.config;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Defines Asset properties configuration source.
 *
 */
public class AssetPropertiesLoader implements ApmConfig.ConfigSource {

    private static final String PROPERTIES_PATH = "properties/mobiquity.properties";
    private static final String CACHE_EVICTION_KEY = "mobiquity.apm.cache.eviction_time";
    private static final String MONITORING_OFF_PERIOD_KEY = "mobiquity.apm.monitoring.off_period";
    private static final String MONITORING_ON_PERIOD_KEY = "mobiquity.apm.monitoring.on_period";
    private static final String APP_KEY_KEY = "mobiquity.apm.appkey";
    private static final String SECRET_KEY = "mobiquity.apm.secret";
    private static final String DEBUG_KEY = "mobiquity.apm.debug";
    private static final String ENDPOINT_KEY = "mobiquity.apm.network.endpoint";
    private static final String CONNECT_TIMEOUT_KEY = "mobiquity.apm.network.connect_timeout";
    private static final String READ_TIMEOUT_KEY = "mobiquity.apm.network.read_timeout";
    private static final String BOOT_RETRY_PERIOD_KEY = "mobiquity.apm.boot.retry_period";
    private static final String USE_IDFA_KEY = "mobiquity.apm.stats.use_idfa_when_possible";

    /**
     * Filled by load and read afterwards by the three key getters; it stays empty when the asset
     * cannot be opened, and then every getter returns an empty value.
     */
    private Properties properties = new Properties();

    @Override
    public void load(Context context, DefaultApmConfig config) {
        AssetManager am = context.getAssets();
        // With no AssetManager the method returns and config keeps its defaults.
        if (am != null) {

            InputStream is = null;
            try {
                is = am.open(decodeString(181, encodedData[15], encodedData[5]));
                properties.load(is);
            } catch (IOException e) {
                // An open or read failure returns before any setting is copied; the finally block
                // still runs first and closes a stream that was opened.
                return;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }

            // note, if we cannot parse its a non-issue
            if (properties.getProperty(decodeString(encodedData[19], encodedData[19], encodedData[55])) != null) {
                try {
                    // Each numeric setting follows this pattern: the key is rebuilt by
                    // decodeString, the value is trimmed and parsed as a decimal int, so " 12000 "
                    // becomes 12000, while "abc" throws NumberFormatException and leaves the
                    // field's earlier value.
                    config.cacheEvictionTime = Integer.parseInt(properties.getProperty(decodeString(encodedData[19], encodedData[19], encodedData[55])).trim());
                } catch (NumberFormatException nfe) {

                }
            }

            // note, if we cannot parse its a non-issue
            if (properties.getProperty(decodeString(214, encodedData[19], encodedData[247])) != null) {
                try {
                    config.connectTimeout = Integer.parseInt(properties.getProperty(decodeString(214, encodedData[19], encodedData[247])).trim());
                } catch (NumberFormatException nfe) {

                }
            }

            // note, if we cannot parse its a non-issue
            if (properties.getProperty(decodeString(132, encodedData[19], encodedData[68])) != null) {
                try {
                    config.bootRetryCount = Integer.parseInt(properties.getProperty(decodeString(132, encodedData[19], encodedData[68])).trim());
                } catch (NumberFormatException nfe) {

                }
            }


            // just set the original if its null
            if (properties.getProperty(decodeString(151, encodedData[19], -encodedData[191])) != null && config.appKey == null) {
                // Only assigned while appKey is still null, so a value already in the field when
                // this source runs is kept; the stored value is trimmed.
                config.appKey = properties.getProperty(decodeString(151, encodedData[19], -encodedData[191])).trim();
            }

            // just set the original if its null
            if (properties.getProperty(decodeString(320, encodedData[19], -encodedData[191])) != null && config.secret == null) {
                config.secret = properties.getProperty(decodeString(320, encodedData[19], -encodedData[191])).trim();
            }

            if (properties.getProperty(decodeString(301, encodedData[19], -encodedData[67])) != null) {
                // Boolean.parseBoolean yields true only for "true" in any letter case, so "yes" or
                // "1" set useIdfa to false instead of keeping the earlier value.
                config.useIdfa = Boolean.parseBoolean(properties.getProperty(decodeString(301, encodedData[19], -encodedData[67])).trim());
            }

            // Unlike the other settings an empty value is skipped here; the emptiness check uses
            // the untrimmed value, so a value of only spaces passes and is stored as "" after
            // trim.
            if (properties.getProperty(decodeString(100, encodedData[19], encodedData[18])) != null
                    && !properties.getProperty(decodeString(100, encodedData[19], encodedData[18])).isEmpty()) {
                config.endpoint = properties.getProperty(decodeString(100, encodedData[19], encodedData[18])).trim();
            }

            // note, if we cannot parse its a non-issue
            if (properties.getProperty(decodeString(250, encodedData[19], encodedData[60])) != null) {
                try {
                    config.readTimeout = Integer.parseInt(properties.getProperty(decodeString(250, encodedData[19], encodedData[60])).trim());
                } catch (NumberFormatException nfe) {

                }
            }

            // note, if we cannot parse its a non-issue
            if (properties.getProperty(decodeString(283, encodedData[19], encodedData[247])) != null) {
                try {
                    config.monitoringOnPeriod = Integer.parseInt(properties.getProperty(decodeString(283, encodedData[19], encodedData[247])).trim());
                } catch (NumberFormatException nfe) {

                }
            }

            // note, if we cannot parse its a non-issue
            if (properties.getProperty(decodeString(-encodedData[17], encodedData[19], encodedData[5])) != null) {
                try {
                    config.monitoringOffPeriod = Integer.parseInt(properties.getProperty(decodeString(-encodedData[17], encodedData[19], encodedData[5])).trim());
                } catch (NumberFormatException nfe) {

                }
            }

            if (properties.getProperty(decodeString(41, encodedData[19], encodedData[19])) != null) {
                // Same rule as useIdfa: any value other than "true" (ignoring case) sets debug to
                // false.
                config.debug = Boolean.parseBoolean(properties.getProperty(decodeString(41, encodedData[19], encodedData[19])).trim());
            }

        }
    }

    @Override
    public ConfigValue<String> getString(String key) {
        // Returns the raw value without the trim that load applies.
        String value = properties.getProperty(key);
        if (value != null) {
            return ConfigValue.of(value);
        }
        return ConfigValue.empty();
    }

    @Override
    public ConfigValue<Integer> getInt(String key) {
        String value = properties.getProperty(key);
        if (value != null) {
            try {
                // Parses the untrimmed value, so " 5 " gives an empty result here even though load
                // would accept it as 5.
                return ConfigValue.of(Integer.parseInt(value));
            } catch (NumberFormatException nfe) {
                return ConfigValue.empty();
            }
        }
        return ConfigValue.empty();
    }

    @Override
    public ConfigValue<Boolean> getBoolean(String key) {
        String value = properties.getProperty(key);
        if (value != null) {
            // Any present value gives a non-empty result, so a key set to "no" yields false
            // instead of letting DefaultApmConfig ask the next source.
            return ConfigValue.of(Boolean.parseBoolean(value));
        }
        return ConfigValue.empty();
    }

    /**
     * Encoded bytes read by decodeString; some entries are also passed as arguments to
     * decodeString calls in load, so changing any byte changes the strings that get rebuilt.
     */
    private static final byte[] encodedData = {80, 125, 61, 126, -4, 11, -9, -10, -6, 10, -13, -7, 73, -53, -17, 1, 61, -71, 12,
            0, -17, 11, -17, -4, 11, -9, -10, -6, 10, -13, -7, 73, -53, -17, 1, 61, -56, -3, 1, -21, 12, -4, 11, -9,
            -10, -6, 10, -13, -7, 73, -53, -17, 1, 61, -66, 7, -17, -5, 6, -5, 5, 59, -70, 11, 2, -5, 3, -23, 9, -6, 6,
            -12, -8, -1, -4, 11, -9, -10, -6, 10, -13, -7, 73, -53, -17, 1, 61, -66, 7, -17, -5, 6, -5, 5, 59, -55, -14,
            -1, -2, 7, 0, -19, 19, -23, 9, -6, 6, -12, -8, -1, -4, 11, -9, -10, -6, 10, -13, -7, 73, -53, -17, 1, 61,
            -65, -4, -1, 3, -13, 3, -5, 7, -7, 5, 55, -67, -1, 13, -19, 9, -15, 7, -8, 9, -4, 1, -3, 9, -15, -4, 9, 2,
            -16, 66, -64, -4, 11, -9, -10, -6, 10, -13, -7, 73, -68, -4, 1, -3, 9, -15, -4, 9, 2, -16, -4, 11, -9, -10,
            -6, 10, -13, -7, 73, -53, -17, 1, 61, -53, -17, -2, 3, 4, -22, -4, 11, -9, -10, -6, 10, -13, -7, 73, -53,
            -17, 1, 61, -55, 0, -4, -7, 1, 53, -57, -19, 11, 4, -19, 9, -8, -1, 13, -23, 9, -6, 6, -4, 11, -9, -10, -6,
            10, -13, -7, 73, -53, -17, 1, 61, -66, 7, -17, -5, 6, -5, 5, 59, -57, -11, 8, -14, -1, 4, -7, -8, -4, 11,
            -9, -10, -6, 10, -13, -7, 73, -53, -17, 1, 61, -54, -15, -2, -7, 68, -70, 11, -17, 0, -9, 24, -19, 9, -15,
            7, -8, 9, -4, 11, -9, -10, -6, 10, -13, -7, 73, -53, -17, 1, 61, -71, -3, 17, -21, -1, 67, -73, 0, 12, 4,
            -12, 3, -4, 3, 0, -26, 13, 1, -11, 13, -19, -1, -6, -2, 8, 5, -12, 5, -4, 11, -9, -10, -6, 10, -13, -7, 73,
            -53, -17, 1, 61, -65, -4, -1, 3, -13, 3, -5, 7, -7, 5, 55, -67, 7, -2, 5, -19, 9, -15, 7, -8, 9};

    private static int decodeSeed = 79;

    // rebuilds an obfuscated string from encodedData
    private static String decodeString(int initSeedAndLength, int position, int offset)
    {
        // Builds a string of 42 - offset bytes: the first byte is position * 3 + 109, and each
        // later byte is the previous one minus the next table entry, starting at index 324 -
        // initSeedAndLength, minus 2, cut to a byte. An offset of 42 or more, or a start index
        // beyond the table, throws.
        int seedOffset = 323 - initSeedAndLength;
        int length = position * 3 + 109;
        byte[] array = encodedData;
        int size = 42 - offset;
        byte[] tmpWrangle = new byte[size];
        int last = size - 1;
        int pos;

        if (array == null)
        {
            pos = 0;
            length = -seedOffset + length - 2;
        }
        else
        {
            pos = 0;
        }

        while (true)
        {
            tmpWrangle[pos] = (byte) length;
            if (pos == last)
            {
                // The String(byte[], int) constructor uses 0 as the high byte of every char, so
                // each byte becomes one char from 0 to 255; intern returns the shared copy.
                return new String(tmpWrangle, 0).intern();
            }
            seedOffset++;
            pos++;
            length = -array[seedOffset] + length - 2;
        }
    }
}
