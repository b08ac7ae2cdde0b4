/*
 * Keeps every setting in a package-visible field with a built-in default, then lets two sources
 * overwrite them during construction: AssetPropertiesLoader first, then PreferenceConfigStore. Key
 * lookups ask the same sources in the same order and return the first non-empty answer, or a fixed
 * fallback when none has the key. getEndpoint may swap the stored endpoint for a decoded value
 * when it is read, and newEditor hands out a SharedPreferences-backed writer that updates these
 * fields directly.
 */
package com.dratelin.config;

import android.content.Context;

import com.dratelin.config.ApmConfig.ConfigSource.ConfigValue;

import java.util.LinkedList;
import java.util.Locale;

/**
 * Default implementation of an ApmConfig
 *
 */
public class DefaultApmConfig implements ApmConfig {

    int connectTimeout = 5000;

    int cacheEvictionTime = 15 * 1000;

    int bootRetryCount = 5;

    int monitoringOnPeriod = 30 * 1000;

    /**
     * Null until a source or the writer sets it; AssetPropertiesLoader only fills it while it is
     * still null.
     */
    String appKey;

    String secret;

    int readTimeout = 30 * 1000;

    /**
     * Default endpoint rebuilt by this class's decodeString; the static decodeSeed is already set
     * here because static fields are initialised when the class loads, before any instance field.
     */
    String endpoint = decodeString(decodeSeed & 0x78, encodedData[41], encodedData[137]);

    int monitoringOffPeriod = 30 * 60 * 1000; // 1/2 hour

    /**
     * No initialiser, so false until a source or the writer's setHalted changes it.
     */
    boolean halted;

    boolean debug = false;

    boolean useIdfa = false;


    /**
     * Order matters: both loadSources and the key getters walk this list front to back.
     */
    private LinkedList<ConfigSource> sources = new LinkedList<>();

    public DefaultApmConfig(Context context) {
        sources.add(new AssetPropertiesLoader());
        sources.add(new PreferenceConfigStore());
        // Runs inside the constructor, after every field initialiser has run, so each source
        // starts from the defaults above.
        loadSources(context);
    }

    void loadSources(Context context) {
        for (ConfigSource source : sources) {
            source.load(context, this);
        }
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getMonitoringOnPeriod() {
        return monitoringOnPeriod;
    }

    public int getCacheEvictionTime() {
        return cacheEvictionTime;
    }

    public int getBootRetryCount() {
        return bootRetryCount;
    }

    public String getAppKey() {
        return appKey;
    }

    @Override
    public String getSecret() {
        return secret;
    }

    @Override
    public boolean isHalted() {
        return halted;
    }

    public String getEndpoint() {
        // replace a matching endpoint name with its decoded value
        if (endpoint.toUpperCase(Locale.US).equals(decodeString(-encodedData[5],0x80 | -encodedData[5],24))) {
            endpoint = decodeString(0x78 & decodeSeed,encodedData[41],encodedData[137]);
        } else if (endpoint.toUpperCase(Locale.US).equals(decodeString(encodedData[137],encodedData[137] | 0x8C,-encodedData[93]))) {
            endpoint = decodeString(40,79,encodedData[137]);
        } else if (endpoint.toUpperCase(Locale.US).equals(decodeString(encodedData[137],encodedData[137] | 0x7D,(encodedData[137] | 0x7D) & 0x17))) {
            endpoint = decodeString(0x7C & decodeSeed,(0x7C & decodeSeed) + 1,encodedData[137]);
        }
        return endpoint;
    }


    public int getMonitoringOffPeriod() {
        return monitoringOffPeriod;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isUseIdfa() {
        return useIdfa;
    }

    @Override
    public String getString(String key) {
        // The first source with a non-empty value wins; null when no source has the key.
        for (ConfigSource source : sources) {
            ConfigValue<String> value = source.getString(key);
            if (!value.isEmpty()) {
                return value.get();
            }
        }
        return null;
    }

    @Override
    public int getInt(String key) {
        for (ConfigSource source : sources) {
            ConfigValue<Integer> value = source.getInt(key);
            if (!value.isEmpty()) {
                return value.get();
            }
        }
        // -1 stands for "not found", so a stored -1 reads the same as a missing key.
        return -1;
    }

    @Override
    public boolean getBoolean(String key) {
        for (ConfigSource source : sources) {
            ConfigValue<Boolean> value = source.getBoolean(key);
            if (!value.isEmpty()) {
                return value.get();
            }
        }
        // false stands for "not found", so a stored false reads the same as a missing key.
        return false;
    }

    @Override
    public ConfigWriter newEditor(Context context) {
        // Each call makes a new factory, which fetches the SharedPreferences again.
        SharedPrefsConfigWriterFactory factory = new SharedPrefsConfigWriterFactory(context);
        return factory.createWriter(this);
    }

    /**
     * Encoded table for this class's decodeString; some entries are also used as arguments to
     * decodeString in getEndpoint and the endpoint initialiser.
     */
    private static final byte[] encodedData = {127, -58, 43, -17, -15, -3, 1, -6, 54, 8, -3, -65, -5, 10, -10, -6, 4, 1, -18, 4,
            56, -66, -5, 10, -10, -11, -7, 9, -14, -8, 8, 6, -18, -6, 5, -6, 4, -11, 66, -56, -15, -1, -15, -3, 1, -6,
            54, 8, -3, -54, -6, -18, 16, -15, -5, 10, -10, -6, 4, 1, -18, 4, 56, -66, -5, 10, -10, -11, -7, 9, -14, -8,
            8, 6, -18, -6, 5, -6, 4, -11, 66, -56, -15, -1, -15, -3, 1, -6, 54, 8, -3, -56, -4, -20, 6, -5, 10, -10, -6,
            4, 1, -18, 4, 56, -66, -5, 10, -10, -11, -7, 9, -14, -8, 8, 6, -18, -6, 5, -6, 4, -11, 66, -56, -15, -1, 48,
            -1, -3, -3, -3, -4, 16, -9, -5, -8, 4, -5, 0, 8, -20, 15, -20, 8, -9, -2, 12, -17, -4, 8, -8, 4};

    private static int decodeSeed = 167;

    // rebuilds an obfuscated string from encodedData
    private static String decodeString(int initSeedAndLength, int position, int offset)
    {
        // Builds initSeedAndLength + 7 bytes: the first is 104 - offset, and each later byte is
        // the previous one minus the next table entry, read from index position + 5 onward, minus
        // 3, cut to a byte.
        byte[] array = encodedData;
        int length = 104 - offset;
        int size = initSeedAndLength + 7;
        int ioffset = position + 4;
        byte[] tmpWrangle = new byte[size];
        int last = size - 1;
        int pos;

        if (array == null)
        {
            pos = 0;
            length = -length + last - 3;
        }
        else
        {
            pos = 0;
        }

        while (true)
        {
            ioffset++;
            tmpWrangle[pos] = (byte) length;
            if (pos == last)
            {
                // Each byte becomes one char from 0 to 255, because the constructor uses 0 as
                // every high byte.
                return new String(tmpWrangle, 0).intern();
            }
            pos++;
            length = -array[ioffset] + length - 3;
        }
    }
}
