package com.dratelin.ble;

/**
 * An event of the scanner, of one kind.
 */
public abstract class BaseScanEvent {

    private final ScanEventKind kind;

    public BaseScanEvent(ScanEventKind kind) {
        this.kind = kind;
    }

    public ScanEventKind getKind() {
        return kind;
    }
}
