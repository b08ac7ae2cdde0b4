/*
 * Supplies configuration values from an app-private SharedPreferences file. load opens the file
 * and copies the app key and secret into the config only while those fields are still null, while
 * the halted flag takes the stored value whenever one exists; the file name and keys come from
 * decodeString over the byte table. The typed getters then read any key from the same file and
 * return an empty ConfigValue for absent keys, so load must run first because it is the only place
 * prefs is set.
 */
package com.dratelin.config;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceConfigStore implements ApmConfig.ConfigSource {

    private static final String KEY_APP_KEY = "mobiquity.apm.appkey";
    private static final String KEY_SECRET = "mobiquity.apm.secret";
    private static final String KEY_IS_HALTED = "mobiquity.apm.ishalted";
    
    /**
     * Byte table read by decodeString; load builds its preference file name and keys from entries
     * of it.
     */
    private static final byte[] ENCODED_DATA = { 15, -2, 10, 16, -5, 10, -10, -11, -7, 9, -14, -8, 72, -54, -18, 0, 60, -72, 11, -1, -18, 10, -18, -5, 10, -10, -11, -7, 9, -14, -8, 72, -54, -18, 0, 60, -54, -18, -3, 2, 3, -23, -15, -2, 5, -6, -1, -17, 0, 14, -22, 8, -9, -2, -5, 10, -10, -11, -7, 9, -14, -8, 72, -54, -18, 0, 60, -62, -13, 8, 4, -14, -11, 12, -2 };
    private static int DECODE_SEED = 198;
    private SharedPreferences prefs;
    
    @Override
    public void load(Context context, DefaultApmConfig config) {

        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences(decodeString(ENCODED_DATA[9], 38, ENCODED_DATA[15]).intern(), 0);
        // A value already present on the config is kept; the stored one only fills a null field.
        if (prefs.contains(decodeString(ENCODED_DATA[39], ENCODED_DATA[39] | 17, -ENCODED_DATA[19]).intern()) && config.appKey == null) {
            config.appKey = prefs.getString(decodeString(ENCODED_DATA[39], ENCODED_DATA[39] | 17, -ENCODED_DATA[19]).intern(), null);
        }
        if (prefs.contains(decodeString(ENCODED_DATA[39], ENCODED_DATA[15], -ENCODED_DATA[19]).intern()) && config.secret == null) {
            config.secret = prefs.getString(decodeString(ENCODED_DATA[39], ENCODED_DATA[15], -ENCODED_DATA[19]).intern(), null);
        }
        // The halted flag is overwritten whenever the key exists, whatever value the config held
        // before.
        if (prefs.contains(decodeString(ENCODED_DATA[15], ENCODED_DATA[15] | 50, -ENCODED_DATA[19]).intern())) {
            config.halted = prefs.getBoolean(decodeString(ENCODED_DATA[15], ENCODED_DATA[15] | 50, -ENCODED_DATA[19]).intern(), false);
        }
    }
    
    @Override
    public ConfigValue<String> getString(String name) {
        // The fallback default is never returned because contains is checked first; a stored value
        // of another type makes SharedPreferences throw ClassCastException.
        return prefs.contains(name) ? ConfigValue.of(prefs.getString(name, "")) : ConfigValue.<String>empty();
    }

    @Override
    public ConfigValue<Integer> getInt(String name) {
        return prefs.contains(name) ? ConfigValue.of(prefs.getInt(name, -1)) : ConfigValue.<Integer>empty();
    }

    @Override
    public ConfigValue<Boolean> getBoolean(String name) {
        return prefs.contains(name) ? ConfigValue.of(prefs.getBoolean(name, false)) : ConfigValue.<Boolean>empty();
    }
    
    // Decodes an obfuscated string from ENCODED_DATA.
    private static String decodeString(int offset, int off, int len) {
        byte[] a = ENCODED_DATA;
        // The output is 22 minus offset bytes long and table reads start at index off + 4; the
        // first output byte is len * 10 + 99 cast to a byte, so values wrap modulo 256.
        int length = 22 - offset;
        int index = off + 4;
        int value = len * 10 + 99;
        byte[] buf = new byte[length];
        int pos;
        int j;
        if (a == null) {
            pos = index;
            pos++;
            value = -index + value - 3;
            j = 0;
        } else {
            pos = index;
            j = 0;
        }
        // Each later byte is the previous value minus the next table byte minus 3, e.g. a previous
        // value of 100 and a table byte of -5 give 102; the loop ends after exactly length bytes,
        // reading length - 1 table entries.
        while (true) {
            int next = j + 1;
            buf[j] = (byte) value;
            if (next == length) {
                // The String(byte[], int) constructor with high byte 0 turns each byte b into the
                // char b & 0xFF, with no charset involved.
                return new String(buf, 0);
            }
            byte b = a[pos];
            pos++;
            value = -b + value - 3;
            j = next;
        }
    }

}
