/*
 * Abstract module base that on setUp registers one broadcast receiver for each action from
 * getActions and on cleanUp unregisters it, logging both with the module name and formatted build.
 * setUp accepts only an Application context, creates settings before the receiver so
 * createReceiver can read getSettings, then registers. Subclasses supply getName and getBuild and
 * must override createReceiver, whose default throws. Log and exception texts come from decode
 * over the class's byte table.
 */
package com.dratelin;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.dratelin.config.ApmConfig;

public abstract class ReceiverTracker extends ModuleComponent
{
    private static final byte[] encodedStrings = {59, 113, 21, 23, 86, -6, -1, 4, -13, 4, 2, 0, 31, 14, -77, 80, 0, -1, 14, -88, 68, 10, -6, -3, 14, -77, 86, -4, -79, 81, -3, 10, -13, 3, 6, -77, 88, -13, 12, -11, -71, 34, 48, 1, -3, -2, -5, -1, 20, -10, 7, 0, -77, 74, 6, 6, 2, -18, 14, -10, 3, -54, 77, 4, -13, 4, 2, 0, 41, -1, 2, -83, 74, 5, 4, -3, -6, 9, -7, 10, 7, -83, 85, -11, 2, 11, -82, 78, -7, 16, -11, 8, -10, -67, 74, 6, -77, 80, 4, -13, 2, 14, -81, 85, -4, -78, 67, 20, -11, 4, -7, -67, 66, -64, 81, -3, 10, -13, 3, 6, 31, 14, -77, 80, 0, -1, 14, -88, 84, -13, 16, -83, 86, -4, -79, 81, -3, 10, -13, 3, 6, -77, 88, -13, 12, -11, -71, 34, 48, 1, -3, -2, -5, -1, 20, -10, 7, 0, -77, 74, 6, 6, 2, -18, 14, -10, 3, -54, -24, 14, 1, 6, 10, -60, 49, 29, 10, -13, 3, 6, -77, 29, 10, -13, 3, 6, -77};
    /**
     * Only masked with constants to form decode start values: 55 & 235 = 35 and 0x30 & 235 = 32.
     */
    private static int decodeKey = 235;
    /**
     * Created in setUp and read by cleanUp to unregister; each setUp replaces it.
     */
    private BroadcastReceiver receiver;
    private ApmConfig settings;

    @Override
    public void setUp(Context context)
    {
        // Rejects Activity and Service contexts, so the receiver is tied to the application's
        // lifetime.
        if (!Application.class.isInstance(context))
        {
            throw new IllegalArgumentException(decode((55 & decodeKey), 116, encodedStrings[7]));
        }

        settings = createSettings();
        receiver = createReceiver(context);

        // Each action gets its own IntentFilter on the same receiver; with no actions nothing is
        // registered.
        for (String action : getActions())
        {
            context.registerReceiver(receiver, new IntentFilter(action));
        }
        ProximityLog.logInfo(decode(encodedStrings[0], 164, 39) + getName() + decode((0x30 & decodeKey), encodedStrings[91], 52) + getBuild().format() + decode(encodedStrings[11], ((encodedStrings[11]) | 0x3A), 46));
    }

    @Override
    public void cleanUp(Context context)
    {
        if (!Application.class.isInstance(context))
        {
            throw new IllegalArgumentException(decode((55 & decodeKey), encodedStrings[91], encodedStrings[10]));
        }
        try
        {
            // One unregister removes every filter registered for this receiver; if none were
            // registered Android throws IllegalArgumentException, which is swallowed and skips the
            // log.
            context.unregisterReceiver(receiver);
            ProximityLog.logInfo(decode(encodedStrings[42], ((encodedStrings[42]) | 0x81), 46) + getName() + decode((0x30 & decodeKey), encodedStrings[91], 52) + getBuild().format() + decode(encodedStrings[11], (encodedStrings[11]), ((encodedStrings[11]) | 0x2C)));
        }
        catch (IllegalArgumentException e)
        {
            // receiver was not registered
        }
    }

    @Override
    public abstract String getName();

    @Override
    public abstract ModuleInfo.Version getBuild();


    /**
     * setUp fails here unless overridden, after settings has already been assigned.
     */
    public BroadcastReceiver createReceiver(Context context)
    {
        throw new UnsupportedOperationException(decode(45, -encodedStrings[113], encodedStrings[11]));
    }


    public ApmConfig createSettings()
    {
        return ProximityManager.getSettings();
    }


    /**
     * Null until setUp has run.
     */
    public ApmConfig getSettings()
    {
        return settings;
    }


    public String[] getActions()
    {
        return new String[0];
    }

    /**
     * Builds 53 - end bytes: the first is begin + 32, and each later one adds data[k] - 1 with k
     * starting at sum + 4; the loop stops after writing index length, so end must be below 53.
     */
    private static String decode(int begin, int sum, int end)
    {
        int multiplier = begin + 32;
        int x = sum + 4;
        byte[] data = encodedStrings;
        int size = 53 - end;
        byte[] chars = new byte[size];
        final int length = size - 1;
        int k;
        int i;
        if (data == null)
        {
            k = x;
            k++;
            multiplier = length + x - 1;
            i = 0;
        }
        else
        {
            k = x;
            i = 0;
        }
        while (true)
        {
            chars[i] = (byte) multiplier;
            int next = i + 1;
            if (i == length)
            {
                return new String(chars, 0).intern();
            }
            byte t = data[k];
            k++;
            multiplier = t + multiplier - 1;
            i = next;
        }
    }
}
