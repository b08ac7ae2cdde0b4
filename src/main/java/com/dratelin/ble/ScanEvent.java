/*
 * Wraps one scan result: the BluetoothDevice, its advertising records keyed by signed type byte,
 * and the RSSI. The beacon accessors read fixed offsets of the manufacturer record (type 0xFF, key
 * -1): prefix bytes 0-3, UUID 4-19, major 20-21, minor 22-23, tx power 24 and an optional battery
 * byte 25. getUuid, getMajor, getMinor and getTxPower first require isIBeacon, and getBatteryLevel
 * requires exactly 26 bytes. Their failures throw IllegalStateException with text built by
 * decodeText from ENCODED_TABLE. ScanEventFilter holds predefined predicates over events.
 */
package com.dratelin.ble;

import android.bluetooth.BluetoothDevice;
import android.util.SparseArray;

import com.google.common.base.Preconditions;
import com.dratelin.DeviceUtils;

public class ScanEvent extends BaseScanEvent {

    private BluetoothDevice device;
    private SparseArray<AdRecord> adRecords;
    private int rssi;

    /**
     * Key bytes read by decodeText; every label and message built in this class depends on their
     * exact values and order.
     */
    private static final byte[] ENCODED_TABLE = new byte[] {
            0x49, 0x3a, 0x50, 0x6c, -35, -7, 0x52, -82, -1, -6, -2, 0x08, 0x05, -12, 0x05, 0x43, -86, 0x03, 0x4d, -84,
            0x0b, -17, 0x00, 0x07, 0x02, -19, 0x0f, 0x43, -54, -38, 0x26, -33, -10, 0x10, -15, 0x50, -72, -14, 0x01, 0x00,
            0x4b, -86, 0x0a, -3, -12, 0x51, -71, -19, 0x0f, -11, -8, 0x44, -38, -5, -1, -6, -2, 0x08, 0x05, -12, 0x05,
            0x43, -86, 0x03, 0x4d, -84, 0x0b, -17, 0x00, 0x07, 0x02, -19, 0x0f, 0x43, -79, 0x0a, -11, -7, -5, 0x50,
            -80, -9, 0x06, 0x09, -5, -15, 0x50, -72, -14, 0x01, 0x00, 0x4b, -86, 0x0a, -3, -12, 0x51, -71, -19, 0x0f,
            -11, -8, 0x44, -38, -5, -1, -6, -2, 0x08, 0x05, -12, 0x05, 0x43, -86, 0x03, 0x4d, -84, 0x0b, -17, 0x00,
            0x07, 0x02, -19, 0x0f, 0x43, -79, 0x02, -7, -3, -5, 0x50, -80, -9, 0x06, 0x09, -5, -15, 0x50, -72, -14, 0x01,
            0x00, 0x4b, -86, 0x0a, -3, -12, 0x51, -71, -19, 0x0f, -11, -8, 0x44, -35, -19, 0x0b, 0x04, -4, 0x43, -38,
            -5, -1, -6, -2, 0x08, 0x05, -12, 0x05, 0x43, -86, 0x03, 0x4d, -84, 0x0b, -17, 0x00, 0x07, 0x02, -19, 0x0f,
            0x43, -55, -2, 0x0a, 0x03, 0x22, -72, -14, 0x01, 0x00, 0x4b, -86, 0x0a, -3, -12, 0x51, -71, -19, 0x0f, -11,
            -8, 0x44, -35, -7, 0x52, -82, -1, -6, -2, 0x08, 0x05, -12, 0x05, 0x43, -86, 0x03, 0x4d, -84, 0x0b, -17,
            0x00, 0x07, 0x02, -19, 0x0f, 0x43, -68, -1, -21, -2, 0x0d, -15, -9, 0x57, -72, -14, 0x01, 0x00, 0x4b, -86,
            0x0a, -3, -12, 0x51, -71, -19, 0x0f, -11, -8, 0x44
    };

    /**
     * Base from which several decodeText arguments are computed, so changing it alters those
     * texts.
     */
    private static int OFFSET_BASE = 46;

    /**
     * checkNotNull throws NullPointerException for a null device or record map, which lets
     * getDevice and toString use them without further checks.
     */
    public ScanEvent(BluetoothDevice device, SparseArray<AdRecord> advRecords, int rssi) {
        super(ScanEventKind.DEVICE);
        Preconditions.checkNotNull(device);
        Preconditions.checkNotNull(advRecords);
        this.device = device;
        this.adRecords = advRecords;
        this.rssi = rssi;
    }

    public boolean isIBeacon() {
        AdRecord dataRecord = getManufacturerRecord();
        if (dataRecord != null) {
            byte[] data = dataRecord.getData();
            if (data == null) {
                return false;
            }
            // 25 bytes cover the prefix through the tx power byte at index 24. Indexes count from
            // the first byte after the length and type bytes, which AdRecord.parse strips.
            if (data.length >= 25 &&
                    data[0] == 0x4c &&
                    data[1] == 0x00 &&
                    data[2] == 0x02 &&
                    data[3] == 0x15) {
                return true;
            }
        }
        return false;
    }

    public int getRssi() {
        return rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
        // Fragments from decodeText are interleaved with the device name (appended as "null" when
        // absent), the address and each record's toString. SparseArray iterates its keys in
        // ascending order, so the manufacturer record under -1 comes before the positive types.
        strBuilder.append(decodeText(ENCODED_TABLE[1], OFFSET_BASE - 1, OFFSET_BASE + 3));
        strBuilder.append(device.getName());
        strBuilder.append(decodeText(22, OFFSET_BASE + 5, 151));
        strBuilder.append(decodeText(30, OFFSET_BASE + 5, 151));
        strBuilder.append(new AddressExtractor.ScanEventAddressExtractor().extract(this));
        strBuilder.append(decodeText(31, OFFSET_BASE + 5, 151));
        strBuilder.append(decodeText(ENCODED_TABLE[22], ENCODED_TABLE[22] | 51, 199));
        for (int i=0 ;i<adRecords.size();++i) {
            int key = adRecords.keyAt(i);
            strBuilder.append(adRecords.get(key));
        }
        return strBuilder.toString();
    }

    public String getUuid() {
        if (!isIBeacon()) {
            throw new IllegalStateException(decodeText(OFFSET_BASE | 17, ENCODED_TABLE[11], ENCODED_TABLE[11] | 35));
        }
        byte[] data = getManufacturerRecord().getData();
        byte[] uuid = new byte[16];
        // data[0..=3] bytes are iBeacon specific info, not UUID, so they're skipped.
        System.arraycopy(data, 4, uuid, 0, 16);
        // The 16 bytes at indexes 4-19 become text through DeviceUtils.toHexString.
        return DeviceUtils.toHexString(uuid);
    }

    public int getMajor() {
        if (!isIBeacon()) {
            throw new IllegalStateException(decodeText(OFFSET_BASE | 17, ENCODED_TABLE[22], ENCODED_TABLE[22] | 151));
        }
        byte[] data = getManufacturerRecord().getData();
        // Reads a big-endian unsigned 16-bit value. The & 0xff stops sign extension, so bytes
        // 0x01, 0x02 give 258, and 0xFF, 0xFF give 65535 rather than a negative number.
        return (data[20] & 0xff) * 256 + (data[21] & 0xff);
    }

    public int getMinor() {
        if (!isIBeacon()) {
            throw new IllegalStateException(decodeText(OFFSET_BASE | 17, ScanEvent.ENCODED_TABLE[22], ScanEvent.ENCODED_TABLE[22] | 100));
        }
        byte[] data = getManufacturerRecord().getData();
        // Uses the same unsigned big-endian decoding as getMajor, from bytes 22 and 23.
        return (data[22] & 0xff) * 256 + (data[23] & 0xff);
    }

    public int getTxPower() {
        if (!isIBeacon()) {
            throw new IllegalStateException(decodeText(ENCODED_TABLE[51], ENCODED_TABLE[17], ENCODED_TABLE[17] | 196));
        }
        byte[] data = getManufacturerRecord().getData();
        // Returned as a signed byte, so 0xC5 gives -59.
        return data[24];
    }

    /**
     * Battery level from  Mobiquity extended broadcast.
     *
     * @return battery level from Mobiquity extended broadcast.
     */
    public int getBatteryLevel() {
        // Unlike the other accessors, there is no isIBeacon check. A missing manufacturer record
        // makes getData fail with NullPointerException, and any 26-byte record is accepted
        // whatever its prefix.
        byte[] data = getManufacturerRecord().getData();
        if (data.length != 26) {
            throw new IllegalStateException(decodeText(ENCODED_TABLE[51], ENCODED_TABLE[17],
                    ENCODED_TABLE[22]));
        }
        // Returned signed, so a byte above 0x7F comes back negative.
        return data[25];
    }

    public AdRecord getManufacturerRecord() {
        // -1 is the 0xFF manufacturer-data type after the signed byte conversion in
        // AdRecord.parse; the lookup returns null when no such record exists.
        return adRecords.get(-1);
    }

    public AdRecord getFlagsRecord() {
        return adRecords.get(0x01);
    }

    public AdRecord getNameRecord() {
        return adRecords.get(0x9);
    }

    // ----------------------
    // Private helper methods
    // ----------------------

    // Decodes a string from ENCODED_TABLE.
    private static String decodeText(int start, int allocLen, int keyIdx) {
        byte[] key = ENCODED_TABLE;
        // Produces 52 - allocLen bytes, so allocLen must be below 52. For example, allocLen 45
        // gives 7 bytes, and 51 gives one byte with no key read.
        byte[] res = new byte[52 - allocLen];
        // The first byte is start + 10, and each next one adds -2 minus ENCODED_TABLE[k], with k
        // starting at 203 - keyIdx. keyIdx and allocLen together must therefore keep k inside the
        // table.
        int i = 0, k = 203 - keyIdx, c = start + 10;
        while(true) {
            res[i] = (byte) (c);
            if (i == res.length - 1) {
                break;
            } else {
                c += -2 + (-key[k++]);
                ++i;
            }
        }
        return new String(res, 0).intern();
    }

    /**
     * Each filter answers through matches or accepts, and both return false in this base class.
     * MATCH_ALL and IBEACON override only accepts, so their matches returns false. The other
     * constants override only matches, so their accepts returns false, and callers must use the
     * method a filter overrides.
     */
    public static class ScanEventFilter {

        public static final ScanEventFilter MATCH_ALL = new ScanEventFilter() {
            @Override
            public boolean accepts(ScanEvent event) {
                return true;
            }
        };

        public static final ScanEventFilter MATCH_ALL_OTHER = new ScanEventFilter() {
            @Override
            public boolean matches(ScanEvent event) {
                return true;
            }
        };

        public static final ScanEventFilter HAS_25_BYTE_PAYLOAD = new ScanEventFilter() {
            @Override
            public boolean matches(ScanEvent event) {
                // isIBeacon is checked first, so the manufacturer record is known to exist before
                // getData. Exactly 25 bytes means there is no battery byte.
                return event.isIBeacon() && event.getManufacturerRecord().getData().length == 25;
            }
        };

        public static final ScanEventFilter HAS_26_BYTE_PAYLOAD = new ScanEventFilter() {
            @Override
            public boolean matches(ScanEvent event) {
                // Exactly 26 bytes is the layout that getBatteryLevel accepts.
                return event.isIBeacon() && event.getManufacturerRecord().getData().length == 26;
            }
        };

        public static final ScanEventFilter IBEACON = new ScanEventFilter() {
            @Override
            public boolean accepts(ScanEvent event) {
                return event.isIBeacon();
            }
        };

        public boolean matches(ScanEvent scanEvent) {
            return false;
        }

        public boolean accepts(ScanEvent scanEvent) {
            return false;
        }
    }

}
