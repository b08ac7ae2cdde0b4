/*
 * Counts sightings per BluetoothDevice as a HashMap whose values are counts. increment treats a
 * missing device as 0, then stores and returns the new count, so the first call returns 1.
 * getCount reports 0 for a device that was never incremented.
 */
package com.dratelin.ble;

import android.bluetooth.BluetoothDevice;

import java.util.HashMap;

public class DeviceCounter extends HashMap<BluetoothDevice, Integer> {

    public static final long serialVersionUID = -7005799756484835052L;

    public int increment(BluetoothDevice device) {
        Integer count = get(device);
        if (count == null) {
            count = 0;
        }
        int newValue = count + 1;
        put(device, newValue);
        return newValue;
    }

    public int getCount(BluetoothDevice device) {
        Integer count = get(device);
        if (count == null) {
            return 0;
        } else {
            return count;
        }
    }
}
