/*
 * Holds one advertising data structure (a type byte plus its payload bytes) and splits a raw
 * advertising packet into such records. parse walks the length-prefixed records and stores each
 * one in a SparseArray under its signed type byte, the same signed keys that the lookups in
 * ScanEvent use. The is* helpers compare that same signed byte. toString joins fragments built by
 * decodeText from DECODE_KEY with the hex forms of the type and the payload.
 */
package com.dratelin.ble;

import android.util.SparseArray;

import com.dratelin.DeviceUtils;

import java.util.Arrays;

public class AdRecord {

    private byte type;

    private byte[] data;

    private static final byte[] DECODE_KEY = new byte[] {
            0x14, 0x2d, -72, 0x00, 0x12, 0x25, 0x17, -37, 0x21
    };

    private static int MAGIC_OFFSET = 140;

    private AdRecord(byte type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public byte getType() {
        return type;
    }

    public boolean isFlags() {
        return (type == 0x01);
    }

    public boolean isCompleteName() {
        return (type == 0x9);
    }

    public boolean isManufacturerData() {
        // The type byte is signed, so the 0xFF manufacturer-data type is stored and compared as
        // -1.
        return (type == -1);
    }

    public byte[] getData() {
        return this.data;
    }

    @Override
    public String toString() {
        return new StringBuffer()
                .append(decodeText(5, 2, 47).intern())
                .append(DeviceUtils.toHexByte(type))
                .append(decodeText(3, 3, DECODE_KEY[3]).intern())
                .append(DeviceUtils.toHexString(data))
                .append(decodeText(DECODE_KEY[3], DECODE_KEY[3], DECODE_KEY[3] | 0x31).intern())
                .toString();
    }

    /**
     * Each record is a length byte that counts the type byte plus the payload, then the type byte,
     * then length-1 payload bytes. For example, with [0x02, 0x01, 0x06, 0x00] the length is 2, the
     * type is 0x01 and the payload is copyOfRange(2, 3) = [0x06]; the next offset is 3, where the
     * zero length ends the loop. An empty array gives an empty result.
     */
    public static SparseArray<AdRecord> parse(byte[] data) {
        SparseArray<AdRecord> res = new SparseArray<>();
        int reportOffset = 0;
        while (reportOffset < data.length) {
            int length = data[reportOffset] & 0xff;
            if (length == 0) {
                // 0 length indicates end of ad advertising packet.
                break;
            }
            // Stops on a record that would run past the end. A record that ends exactly on the
            // last byte has reportOffset + length == data.length - 1 and is kept.
            if (reportOffset + length >= data.length) {
                // Record does not fit in the remaining packet data.
                break;
            }
            byte type = data[reportOffset + 1];
            byte[] extracted = Arrays.copyOfRange(data, reportOffset + 2, reportOffset + length + 1);
            // Records are keyed by type, so a later record with the same type replaces an earlier
            // one.
            res.put(type, new AdRecord(type, extracted));
            reportOffset += length + 1;
        }
        return res;
    }

    // -----------------------------------
    // Private helper methods
    // -----------------------------------

    // Decodes a string from DECODE_KEY.
    private static String decodeText(int keyIdx, int allocLen, int diff) {
        byte[] key = DECODE_KEY;
        byte[] res = new byte[allocLen + 1];
        // Produces allocLen + 1 bytes: the first is diff + 44, and each next one adds 11 minus
        // DECODE_KEY[k], with k starting at 9 - keyIdx. allocLen must therefore not exceed keyIdx,
        // or k runs past the nine key bytes. The bytes become chars through the String constructor
        // that takes a high byte, here 0.
        int i = 0, k = 9 - keyIdx, c = diff + 44;
        while(true) {
            res[i] = (byte) (c);
            if (i == res.length - 1) {
                break;
            } else {
                c += 11 + (-key[k++]);
                ++i;
            }
        }
        return new String(res, 0);
    }
}
