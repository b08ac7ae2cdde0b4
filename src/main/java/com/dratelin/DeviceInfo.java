/*
 * Reads device and carrier identifiers through a Context: the advertising ID, gated on the user's
 * ad-tracking choice; a secure settings value; an installed package's version name; and the
 * operator codes from TelephonyManager. Every string handed to the platform (setting key, package
 * name, service name) and every log prefix is built at run time by decode from the shared static
 * byte table, with each call site choosing a start offset and length. Advertising and package
 * lookup failures become null or false, except IllegalStateException, which is rethrown as
 * MisconfigurationException. Operator strings are split into the first three digits and the rest.
 */
package com.dratelin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.dratelin.services.MisconfigurationException;

import java.io.IOException;

public class DeviceInfo
{
    /**
     * Read by decode as a run of differences added to a running value; several call sites also
     * pass single entries as decode arguments, so editing any entry changes every string built
     * from it.
     */
    private static final byte[] encodedBytes = {112, 31, 96, -42, 9, -7, 54, -18, 5, 14, 7, -8, 9, 2, -49, -5, 10, 2, -6, 43, 3, -5, 8, -4, -18, 31, -8, 27, -35, 21, 16, 7, -10, -3, 5, 17, -34, 36, 8, -48, 56, -18, 11, 6, -8, 4, 13, -4, -29, 54, -18, 5, 14, 7, -8, 9, 2, -49, 54, -18, 5, 14, 7, -8, 9, 2, -49, 15, 1, -60, 60, 11, 3, -5, 8, -4, -52, 54, 16, -7, 17, 0, -3, -2, -51, 60, 9, 9, 43, 3, -5, 8, -4, -18, 31, -8, 27, -35, 21, 16, 7, -10, -3, 5, 17, -30, 22, 14, -12, 11, 12, -14, 4, 13, -4, -29, 54, -18, 5, 14, 7, -8, 9, 2, -49, 16, -7, 17, 0, -3, -2, -2, 13, -2};
    private static int decodeKey = 103;
    /**
     * Used for every lookup below and held for the object's lifetime.
     */
    private Context context;

    public DeviceInfo(Context context)
    {
        this.context = context;
    }

    /**
     * Returns null on any handled failure after logging a decoded prefix plus the exception
     * message, and also null when ad tracking is limited.
     */
    public String getAdvertisingId()
    {
        AdvertisingIdClient.Info advertisingIdInfo;
        try
        {
            // The Play services call blocks and throws IllegalStateException on the main thread;
            // that case is rethrown below as MisconfigurationException instead of being logged.
            advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        }
        catch (IOException e)
        {
            ProximityLog.logWarning(decode(encodedBytes[45], encodedBytes[81], ((encodedBytes[81]) | 0x1C)) + e.getMessage());
            return null;
        }
        catch (GooglePlayServicesRepairableException e)
        {
            ProximityLog.logWarning(decode(encodedBytes[13], 84, encodedBytes[13]) + e.getMessage());
            return null;
        }
        catch (GooglePlayServicesNotAvailableException e)
        {
            ProximityLog.logWarning(decode(encodedBytes[13], encodedBytes[67], encodedBytes[81]) + e.getMessage());
            return null;
        }
        catch (IllegalStateException e)
        {
            throw new MisconfigurationException(e);
        }
        catch (Exception e)
        {
            // Must stay after the specific catches; Java rejects a broader catch placed before a
            // narrower one.
            ProximityLog.logWarning(decode(encodedBytes[81], encodedBytes[6], -encodedBytes[105]) + e.getMessage());
            return null;
        }

        // isAdTrackingEnabled fetches the info a second time, so a failure there also yields null.
        return advertisingIdInfo != null && isAdTrackingEnabled() ? advertisingIdInfo.getId() : null;
    }

    /**
     * True only when the limit flag is off; the three checked Play services failures yield false,
     * while unchecked ones such as IllegalStateException propagate unwrapped.
     */
    public boolean isAdTrackingEnabled()
    {
        try
        {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return !info.isLimitAdTrackingEnabled();
        }
        catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e)
        {
            return false;
        }
    }

    public String getAndroidId()
    {
        // The setting key comes from decode; Settings.Secure.getString returns null when the key
        // has no value.
        return Settings.Secure.getString(context.getContentResolver(), decode((encodedBytes[27] + 1), 121, -encodedBytes[105]));
    }

    public String getAppVersion()
    {
        PackageManager manager = context.getPackageManager();
        String result = null;
        try
        {
            // Flags 0 requests only the basic PackageInfo; the package name comes from decode.
            result = manager.getPackageInfo(decode(-encodedBytes[105], (-encodedBytes[105]) | 0x21, -encodedBytes[7]), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Application not found
        }
        // Null when the package is not installed or has no versionName.
        return result;
    }

    public int[] getMccMnc()
    {
        // The service name is decoded and the cast assumes it names the telephony service.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(decode(encodedBytes[19], encodedBytes[42], -encodedBytes[28]));
        String networkOperator = manager.getNetworkOperator();

        // Assumes at least three digits; "310260" gives {310, 260}, and "31001" gives {310, 1}
        // because parseInt drops the leading zero.
        return networkOperator != null && !networkOperator.isEmpty()
                ? new int[]{Integer.parseInt(networkOperator.substring(0, 3)), Integer.parseInt(networkOperator.substring(3))}
                : null;
    }


    public int getSimMnc()
    {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(decode(encodedBytes[19], encodedBytes[42], -encodedBytes[28]));
        String simOperator = manager.getSimOperator();

        // Everything after the third character is the MNC, so "23415" gives 15; -1 when the value
        // is null or empty.
        return simOperator != null && !simOperator.isEmpty() ? Integer.parseInt(simOperator.substring(3)) : -1;
    }

    public int getSimMcc()
    {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(decode(encodedBytes[19], encodedBytes[42], -encodedBytes[28]));
        String simOperator = manager.getSimOperator();

        // The first three characters are the MCC, so "23415" gives 234.
        return simOperator != null && !simOperator.isEmpty() ? Integer.parseInt(simOperator.substring(0, 3)) : -1;
    }

    public String getNetworkOperatorName2()
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(decode(encodedBytes[19], encodedBytes[42], -encodedBytes[28]));
        String carrierName = tm.getNetworkOperatorName();
        // Whitespace-only names become null, but a non-blank name is returned untrimmed.
        return carrierName != null && carrierName.trim().length() > 0 ? carrierName : null;
    }

    /**
     * Builds 40 - end bytes: the first is begin + 69, and each later one adds data[k] - 3 with k
     * starting at sum + 4, so end must be below 40; e.g. end 38 gives two bytes and reads only
     * data[sum + 4].
     */
    private static String decode(int begin, int sum, int end)
    {
        int multiplier = begin + 69;
        int size = 40 - end;
        byte[] data = DeviceInfo.encodedBytes;
        int x = sum + 4;
        byte[] chars = new byte[size];
        int k;
        int i;
        if (data == null)
        {
            k = x;
            k++;
            multiplier = multiplier + x - 3;
            i = 0;
        }
        else
        {
            k = x;
            i = 0;
        }
        while (true)
        {
            // Writing before the size check means size 1 produces a single byte without reading
            // the table.
            int next = i + 1;
            chars[i] = (byte) multiplier;
            if (next == size)
            {
                // The two-argument String constructor uses high byte 0 and each byte's low eight
                // bits, giving chars U+0000 to U+00FF; intern lets repeated calls share one pooled
                // instance.
                return new String(chars, 0).intern();
            }
            byte t = data[k];
            k++;
            multiplier = t + multiplier - 3;
            i = next;
        }
    }
}
