package com.dratelin.ble;

/**
 * Gives the address string of a Beacon or a ScanEvent through a single type.
 */
public abstract class AddressExtractor<T> {

    public abstract String extract(T t);

    public static class BeaconAddressExtractor extends AddressExtractor<Beacon> {
        @Override
        public String extract(Beacon beacon) {
            return beacon.getMac();
        }
    }

    // Preconditions are checked in ScanEvent constructor, so it's safe to call it from getDevice
    public static class ScanEventAddressExtractor extends AddressExtractor<ScanEvent> {
        @Override
        public String extract(ScanEvent scanEvent) {
            return scanEvent.getDevice().getAddress();
        }
    }
}
