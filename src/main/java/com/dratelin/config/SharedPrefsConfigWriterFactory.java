/*
 * Opens a private SharedPreferences file whose name is rebuilt by decodeString, and hands out
 * writers bound to one DefaultApmConfig. Each setter stores one value with a blocking commit and
 * then assigns the same value to the config's field, so the change is in memory straight away. The
 * preference file name and the keys are rebuilt at run time from two byte tables: one for the
 * factory and one inside the anonymous writer.
 */
package com.dratelin.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Creates ConfigWriters that store their values in SharedPreferences.
 *
 */
public class SharedPrefsConfigWriterFactory implements ApmConfig.ConfigWriterFactory {

    private static final String APP_KEY_KEY = "mobiquity.apm.appkey";
    private static final String SECRET_KEY = "mobiquity.apm.secret";
    private static final String HALTED_KEY = "mobiquity.apm.ishalted";

    /**
     * Shared by every writer this factory creates.
     */
    private SharedPreferences prefs;
    public SharedPrefsConfigWriterFactory(Context context) {
        // MODE_PRIVATE keeps the file to this app; the file name comes from the factory-level
        // decodeString, not from the writer's.
        prefs = context.getSharedPreferences(decodeString(37,-encodedData[19],encodedData[9]).intern(),
                Context.MODE_PRIVATE);
    }

    @Override
    public ApmConfig.ConfigWriter createWriter(final DefaultApmConfig config) {
        return new ApmConfig.ConfigWriter() {
            @Override
            public void setSecret(String secret) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(decodeString(encodedData[39],-encodedData[19],encodedData[15]).intern(), secret);
                // commit blocks until the write finishes; the field below is assigned whatever
                // boolean commit returns.
                editor.commit();
                // Assigns the package-visible field directly, which works only because this class
                // is in the same package as DefaultApmConfig.
                config.secret = secret;
            }

            @Override
            public void setHalted(boolean halt) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(decodeString(encodedData[15],encodedData[15],encodedData[15]).intern(),halt);
                editor.commit();
                config.halted = halt;
            }

            @Override
            public void setAppKey(String appKey) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(decodeString(-encodedData[19],-encodedData[19],encodedData[15]).intern(), appKey);
                editor.commit();
                config.appKey = appKey;
            }

            // Separate table read only by the writer's decodeString, distinct from the
            // factory-level table at the end of the file.
            private static final byte[] encodedData = {39, -40, -8, -73, -5, 10, -10, -11, -7, 9, -14, -8, 72, -54, -18, 0, 60,
                    -72, 11, -1, -18, 10, -18, -5, 10, -10, -11, -7, 9, -14, -8, 72, -54, -18, 0, 60, -54, -18, -3, 2,
                    3, -23, -5, 10, -10, -11, -7, 9, -14, -8, 72, -54, -18, 0, 60, -62, -13, 8, 4, -14, -11, 12, -2};

            private static int decodeSeed = 184;

            // rebuilds an obfuscated string from encodedData
            private static String decodeString(int initSeedAndLength, int position, int offset)
            {
                byte[] array = encodedData;
                // Builds 22 - offset * 2 bytes: the first is position * 4 + 109, and each later
                // byte is the previous one minus the table entry from index 42 - initSeedAndLength
                // * 19 onward, minus 3. An initSeedAndLength of 3 or more makes that start index
                // negative and throws.
                int length = position * 4 + 109;
                int start = 42 - initSeedAndLength * 19;
                int size = 22 - offset * 2;
                byte[] tmpWrangle = new byte[size];
                int last = size - 1;
                int pos;
                int seedOffset;

                if (array == null)
                {
                    pos = 0;
                    seedOffset = start;
                    seedOffset++;
                    length = -length + start - 3;
                }
                else
                {
                    pos = 0;
                    seedOffset = start;
                }

                while (true)
                {
                    tmpWrangle[pos] = (byte) length;
                    if (pos == last)
                    {
                        // Not interned here; each caller interns the result.
                        return new String(tmpWrangle, 0);
                    }
                    pos++;
                    byte next = array[seedOffset];
                    seedOffset++;
                    length = -next + length - 3;
                }
            }
        };
    }

    private static final byte[] encodedData = {107, 66, 25, -12, -5, 10, -10, -11, -7, 9, -14, -8, 72, -54, -18, 0, 60, -72, 11,
            -1, -18, 10, -18, -5, 10, -10, -11, -7, 9, -14, -8, 72, -54, -18, 0, 60, -54, -18, -3, 2, 3, -23, -15, -2,
            5, -6, -1, -17, 0, 14, -22, 8, -9, -2, -5, 10, -10, -11, -7, 9, -14, -8, 72, -54, -18, 0, 60, -62, -13, 8,
            4, -14, -11, 12, -2};

    private static int decodeSeed = 10;

    // rebuilds an obfuscated string from encodedData
    private static String decodeString(int initSeedAndLength, int position, int offset)
    {
        // Builds 22 - offset bytes: the first is 109 - position * 10, and each later byte is the
        // previous one minus the table entry from index initSeedAndLength + 5 onward, minus 3, cut
        // to a byte.
        int seedOffset = initSeedAndLength + 4;
        byte[] array = encodedData;
        int size = 22 - offset;
        int length = 109 - position * 10;
        byte[] tmpWrangle = new byte[size];
        int last = size - 1;
        int pos;

        if (array == null)
        {
            pos = 0;
            length = -seedOffset + length - 3;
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
                // Not interned here; the constructor interns the file name it gets.
                return new String(tmpWrangle, 0);
            }
            pos++;
            seedOffset++;
            length = -array[seedOffset] + length - 3;
        }
    }

}
