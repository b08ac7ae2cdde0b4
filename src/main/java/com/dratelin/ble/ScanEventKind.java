package com.dratelin.ble;

/**
 * GENERAL starts a scan, HEX stops it, DEVICE is one sighting of a device.
 */
public enum ScanEventKind {
    GENERAL, HEX, DEVICE
}
