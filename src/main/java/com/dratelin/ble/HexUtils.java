/*
 * Scan event of kind HEX, adding no fields or methods of its own.
 */
package com.dratelin.ble;

public class HexUtils extends BaseScanEvent {

    public HexUtils() {
        super(ScanEventKind.HEX);
    }
}
