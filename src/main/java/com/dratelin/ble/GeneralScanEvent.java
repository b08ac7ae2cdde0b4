/*
 * Scan event of kind GENERAL, adding no fields or methods of its own.
 */
package com.dratelin.ble;

public class GeneralScanEvent extends BaseScanEvent {
    public GeneralScanEvent() {
        super(ScanEventKind.GENERAL);
    }
}
