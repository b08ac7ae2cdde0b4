package com.dratelin.ble;

/**
 * A factory class that vends fully-realized Beacon instances from any scan
 * event. Throws an exception if certain devices are detected that this library
 * does not yet support.
 *
 */
public class BeaconFactory {

    /**
     * Creates a Beacon instance from the provided scan event. If the device is not
     * supported by this library, throws an IllegalStateException.
     *
     * @param scanEvent the BLE advertisement the device discovered.
     * @return a Beacon instance built from the scan event value.
     */
    public static Beacon create(ScanEvent scanEvent) {
        // the payload length of the manufacturer record selects the beacon type:
        // 25 bytes for a plain Beacon, 26 bytes for a MobiquityBeacon
        if (scanEvent.getManufacturerRecord().getData().length == 25) {
            // A 25-byte manufacturer payload yields a plain Beacon, checked before the 26-byte
            // case.
            return Beacon.fromScanEvent(scanEvent);
        } else if (scanEvent.getManufacturerRecord().getData().length == 26) {
            return MobiquityBeacon.fromScanEvent(scanEvent);
        }
        
        else {
            // throw an exception on unsupported beacon payload
            byte b;
            // Any other length throws, including an empty payload, so callers must expect
            // IllegalStateException for unsupported devices rather than a null result.
            throw new IllegalStateException(decodeString(b = lookupBytes[6], b, b).intern());
        }
    }

    // Decodes an obfuscated string from the lookup table.
    private static String decodeString(int offset, int start, int seed) {
        int length = 38 - offset * 3;
        int current = seed * 4 + 67;
        int index = 3 - start * 2;
        int position = -1;
        byte[] source = lookupBytes;
        byte[] decoded = new byte[length];
        int last = length - 1;
        if (source == null) {
            current += -index;
        }
        while (true) {
            index++;
            position++;
            decoded[position] = (byte) current;
            if (position == last) {
                return new String(decoded, 0);
            }
            current += -source[index];
        }
    }

private static final byte[] lookupBytes ={49, 55, -16, 101, -30, -13, 0, -1, -5,
			84, -67, -15, 13, 4, -19, 15,
			69, -65, 65, -66, -3, 4, -2, -12,
			1, 78, -70, -12, 3, 2, 77, -84,
			12, -1, -10, 83, -69, -17, 17, -9,
			-6};
private static int lookupSeed = 25;

}
