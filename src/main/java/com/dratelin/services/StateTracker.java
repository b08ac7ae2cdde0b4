/*
 * Mirrors the service's operational state within the process. The constructor registers a local
 * broadcast receiver whose onReceive copies the current and previous state from each broadcast
 * into the tracker's fields, then calls onStateChanged, which logs the transition as a warning.
 * Both states read STOPPED until the first broadcast arrives. When a DESTROYED state is received,
 * the receiver unregisters itself, so the getters then keep returning that last transition. The
 * receiver's action filter and its log texts come from the decode helpers.
 */
package com.dratelin.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.dratelin.ProximityLog;

/*
    State tracking
    ---------------
    This is a little helper class to track and listen to the service's operational state changes
    from its local state broadcasts.
    */
public class StateTracker
{
    /**
     * Table read by the static decode: each entry, minus a constant 3, is added to the running
     * character value.
     */
    private static final byte[] ENCODED = new byte[] { 5, 48, -102, 104, 20, 15, 1, -60, 66, 5, -10, 10, 11, 7, -9, 14, 8, -8, -6, 18, 6, -5, 6, -4, 11, -66, 54, 5, 20, -8, 9, 2, -61, 40, -11, 16, 7, -10, -3, 5, 29, -25, 8, -4, 16, -4, 1, 2, 30, -9, 4, -16, 22, -12 };
    private static int seed = 116;

    private ProximityService.State mCurrentState = ProximityService.State.STOPPED;
    private ProximityService.State mPreviousState = ProximityService.State.STOPPED;

    public StateTracker(Context context)
    {
        // LocalBroadcastManager only delivers broadcasts sent inside this process, and the action
        // in the filter comes from the static decode.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver()/*just keep track of current state and previous state*/
        {
            private final byte[] encoded = new byte[] { 12, -98, -45, 80, -25, -4, 13, -2, -2, -10, -1, 15, -13, 13, 1, 68, -77, 8, -8, 8, -9, -6, 5, 79, -79, 13, -8, 5, 2, -17 };
            private int seed = 41;

            @Override
            public void onReceive(Context context, Intent intent)
            {
                final ProximityService.State newState = ProximityService.State.currentStateFromIntent(intent);
                final ProximityService.State prevState = ProximityService.State.previousStateFromIntent(intent);

                // The fields are updated before onStateChanged runs, so its log line shows the
                // transition just received.
                setStateTransition(newState, prevState);

                onStateChanged();

                if (newState == ProximityService.State.DESTROYED)
                {
                    int i = encoded[14] - 1;ProximityLog.logDebug(decode(i,i,i).intern());
                    // Unregistering on DESTROYED stops further updates; the tracker keeps the
                    // DESTROYED transition afterwards.
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                }
            }

            // Decodes an obfuscated string constant from the encoded table.
            private String decode(int valueKey, int sizeKey, int offsetKey) {
                byte[] data = encoded;
                // Unlike the other decoders, each table entry is subtracted: the next character is
                // the previous one minus the entry. Reading starts at index 3*offsetKey + 4, and
                // the length is 3*sizeKey + 27, so sizeKey must be above -9.
                int current = 85 - valueKey * 3;
                int position = offsetKey * 3 + 4;
                int size = sizeKey * 3 + 27;
                byte[] out = new byte[size];
                int last = size - 1;
                int written = 0;
                if (data == null) {
                    current += -position;
                    position++;
                }
                while (true) {
                    out[written] = (byte) current;
                    if (written == last) {
                        return new String(out, 0);
                    }
                    written++;
                    current += -data[position];
                    position++;
                }
            }

        }, new IntentFilter(decode(ENCODED[6] - 1, ENCODED[6] - 1, ENCODED[6]).intern()));
    }

    private void setStateTransition(final ProximityService.State currentState,
                                    final ProximityService.State previousState)
    {
        mCurrentState = currentState;
        mPreviousState = previousState;
    }

    public ProximityService.State getCurrentState()
    {
        return mCurrentState;
    }

    public ProximityService.State getPreviousState()
    {
        return mPreviousState;
    }

    /**
     * Logs previous state, a decoded separator, then current state; because it reads the fields,
     * the output reflects whatever setStateTransition stored last.
     */
    public void onStateChanged()
    {
        int i = ENCODED[6];
        ProximityLog.logWarning(getPreviousState().toString() + decode(i,i,i - 1).intern() + getCurrentState().toString());
    }

    // Decodes an obfuscated string constant from the encoded table.
    private static String decode(int sizeKey, int valueKey, int offsetKey) {
        byte[] data = ENCODED;
        // With written starting at -1 and incremented before each store, index 0 holds the
        // starting value 99 - 54*valueKey. The length is 50 - 48*sizeKey, so only sizeKey 0 (50
        // characters) or 1 (2 characters) works; larger values give a negative size and throw.
        int current = 99 - valueKey * 54;
        int size = 50 - sizeKey * 48;
        int position = offsetKey + 4;
        int written = -1;
        byte[] out = new byte[size];
        int last = size - 1;
        if (data == null) {
            current = position + current - 3;
            position++;
        }
        while (true) {
            written++;
            out[written] = (byte) current;
            if (written == last) {
                return new String(out, 0);
            }
            current = data[position] + current - 3;
            position++;
        }
    }
}
