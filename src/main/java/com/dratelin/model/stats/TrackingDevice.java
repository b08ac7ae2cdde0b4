/*
 * Describes the device for tracking events, with fields that Gson serializes. The constructor
 * fills model, OS version and locale from DeviceUtils and Locale, and fills the os field through
 * decodeString. Setters then add SIM carrier codes, a Play Services version, and one of two
 * identifiers. setIdFA and setIdDev refuse a value once the other identifier is non-null, so the
 * first one set wins.
 */
package com.dratelin.model.stats;

import com.google.gson.annotations.SerializedName;
import com.dratelin.DeviceUtils;

import java.util.Locale;

public class TrackingDevice {
    @SerializedName("type")
    private final String deviceType;
    @SerializedName("osVersion")
    private final String version;
    /**
     * There is no SerializedName here or on locale, so Gson writes both under their field names;
     * os is interned after decoding.
     */
    private final String os;
    private final String locale;
    private String gpsVersion;
    /**
     * The setters below allow at most one of these to hold a non-null value. Setting one to null
     * leaves the other still settable.
     */
    private String idFA, idDev;

    private CarrierInfo carrier;

    public TrackingDevice() {
        deviceType = DeviceUtils.getDeviceModel();
        os = decodeString(encodedTable[78], encodedTable[78], encodedTable[78]).intern();
        version = DeviceUtils.getOsVersion();
        locale = Locale.getDefault().toString();
    }

    public void setCarrierCodes(int mcc, int mnc) {
        // Both codes must differ from -1; otherwise carrier stays null and no carrier object is
        // stored.
        if (mcc != -1 && mnc != -1) {
            carrier = new CarrierInfo(mcc, mnc);
        }
    }

    public void setGooglePlayServicesVersion(String version) {
        this.gpsVersion = version;
    }

    public void setIdFA(String idFA) {
        if (idDev == null) {
            this.idFA = idFA;
        } else {
            // The message is built by decodeString at throw time, so each rejected call decodes it
            // again.
            throw new IllegalArgumentException(
                    decodeString(encodedTable[26], encodedTable[26] | 0x46, -encodedTable[43]).intern());
        }
    }

    public void setIdDev(String idDev) {
        if (idFA == null) {
            this.idDev = idDev;
        } else {
            throw new IllegalArgumentException(
                    decodeString(encodedTable[26], encodedTable[26] | 0x22, -encodedTable[5]).intern());
        }
    }


    private static final byte[] encodedTable = {51, 113, -128, 87, -2, -29, 36, 20, -83, 76,
            13, -80, 68, 14, 9, -10, -1, 6, 24, -86, 86, -11, 18, -69, -9, 70, 1, 16, 3, 4, 8, -81, 86, -11, 18, -81, 69, 16, 8, -9, -2,
            -27, -2, -30, 76, 13, -80, 68, 14, 9, -10, -1, 6, 24, -86, 86, -11, 18, -69, -9, 70, 1, 16, 3, 4, 8, -81, 86, -11, 18, -81, 69,
            16, 8, -9, 48, -7, 17, 0, -3, -2};
    private static int seedValue = 58;

    // Decodes a string from the encoded table.
    private static String decodeString(int countBasedOnSeed, int seedFactor, int constant) {
        // The buffer is the third argument plus 7 bytes long, and a negative sum throws
        // NegativeArraySizeException. The first byte comes from the first argument. Each later
        // byte is the previous one plus the next table entry, minus 3, reading from index 75 minus
        // the second argument.
        byte[] etbl = encodedTable;
        int res = countBasedOnSeed*40 + 65;
        int key = (75 - seedFactor);
        byte[] buf = new byte[constant + 7];
        int i = 0;
        if (null == etbl) {
            res = key + res - 3;
            key++;
        }
        while (true){
            buf[i++] = (byte) res;
            if (i == buf.length)
                return new String(buf, 0);
            res = etbl[key++] + res - 3;
        }
    }

    /**
     * Non-static inner class holding the SIM country and network codes as plain ints.
     */
    private class CarrierInfo {
        int mcc;
        int mnc;

        public CarrierInfo(int mcc, int mnc) {
            this.mcc = mcc;
            this.mnc = mnc;
        }
    }

}
