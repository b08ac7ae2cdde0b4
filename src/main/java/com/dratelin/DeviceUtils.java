/*
 * Collects device facts (OS version, model, build, Bluetooth state, foreground state, locale,
 * screen density) and does small I/O jobs: properties from an asset, JSON files in app storage on
 * background threads, and append-only logs on external storage. Every literal string it needs,
 * such as separators, formats, file names, service names and log tags, is rebuilt at run time by
 * decode from the one byte table, so the table and each decode call's arguments depend on each
 * other. No instance state exists; all members are static.
 */
package com.dratelin;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.Gson;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;

public class DeviceUtils {

    /**
     * Delta table read only through decode; changing any entry alters every string whose range
     * covers it, and entries are also read directly as decode arguments.
     */
    private static final byte[] encodedData = {
45,12,25,21,22,-1,23,6,3,4,-45,67,2,26,-5,28,-13,26,-4,-46,61,19,18,-7,24,4,9,14,-3,0,22,2,72,-81,62,25,12,23,-8,31,-13,10,19,2,9,9,9,-67,41,9,-23,64,9,-52,54,-36,42,9,-5,60,9,-42,66,9,-60,46,9,9,-35,60,-42,11,26,-2,22,-4,20,14,11,6,10,-2,22,11,-2,5,23,-59,71,11,-4,16,17,13,-3,20,14,-66,75,11,6,10,-2,22,11,-2,5,23,20,11,79,9,9,9,-67,41,9,-23,64,9,-52,54,-36,42,9,-5,60,9,-42,66,9,-60,46,9,9,16,75,-84,8,-8,17,34,54,-1,23,6,3,4,-59,11,-4,16,17,13,-3,20,14,22,9,6,12,-73,
96,4,0,20,-2,14,2,-62,76,25,12,87,-96,22,-1,23,6,3,4,-45,61,19,18,-7,24,4,9,14,-3,-49,60,12,6,24,13,-6,22,-59,60,11,26,-2,15,8,-55,45,-4,21,13,-7,23,10,20,-17,18,-4,10,19,2,28,-53,19,18,-7,24,4,9,14,-3,24,6,-53,20,11,79,-66
    };
    /**
     * Evaluates to 155 and is masked or shifted to form several decode arguments; it is not final,
     * so reassigning it changes those strings.
     */
    private static int seedValue = 355 - 200;

    public static String getDeviceDescription() {
        // Interleaves decoded literal fragments with the ProximityManager singleton's formatted
        // build value, the OS release, the device model and the build id, in that fixed order.
        StringBuilder b = new StringBuilder(decode(226, encodedData[62] - 1, encodedData[56] + 1));
        b.append(ProximityManager.getInstance().getBuild().format());
        b.append(decode(135, encodedData[29], encodedData[29] | 0x25));
        b.append(getOsVersion());
        b.append(decode(encodedData[62], seedValue & 0x7F, encodedData[65]));
        b.append(getDeviceModel());
        b.append(decode(encodedData[39] + 1, encodedData[29], encodedData[65]));
        b.append(getBuildId());
        b.append(decode(encodedData[62], encodedData[26], encodedData[65]));
        return b.toString();
    }

    public static String toHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (byte b : bytes) {
            sb.append(String.format(decode(229, encodedData[85], encodedData[56]), b));
        }
        // Drops the trailing character left by the last formatted byte; an empty array throws
        // StringIndexOutOfBoundsException here, because the length is 0.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    public static String toHexByte(byte b) {
        return String.format(decode(103, encodedData[85], encodedData[56] + 1), b);
    }

    public static String toUuid(byte[] bytes) {
        long msb = 0;
        long lsb = 0;
        // The first half of the bytes goes into msb and the rest into lsb; for 16 bytes 00..0F,
        // msb is 0x0001020304050607. With an odd length the extra byte goes to lsb, and halves
        // longer than 8 bytes shift their earliest bytes out of the long.
        for (int i = 0; i < bytes.length / 2; i++) {
            msb = (msb << 8) + (bytes[i] & 0xff);
        }
        for (int i = bytes.length / 2; i < bytes.length; i++) {
            lsb = (lsb << 8) + (bytes[i] & 0xff);
        }
        UUID uuid = new UUID(msb, lsb);
        return uuid.toString();
    }

    public static void saveProperties(Context context, Properties properties) {
        AssetManager assets = context.getAssets();
        OutputStream outputStream;
        try {
            // Uses the same decode arguments as loadProperties, so both address the same asset.
            // Failures are only logged, so the caller cannot tell whether the write happened.
            AssetFileDescriptor assetFileDescriptor = assets.openFd(decode(-encodedData[161], encodedData[110] + 1, encodedData[91]));
            outputStream = assetFileDescriptor.createOutputStream();
            properties.store(outputStream, null);
            outputStream.close();
        } catch (IOException e) {
            Log.i(decode(seedValue & 0x3F4, seedValue >>> 1, (seedValue >>> 1) >>> 1), e.toString());
        }
    }

    public static Properties loadProperties(Context context) {
        Properties props = new Properties();
        AssetManager assets = context.getAssets();
        if (assets != null) {
            InputStream inputStream = null;
            try {
                // A missing asset or read error is swallowed, leaving an empty Properties rather
                // than null.
                inputStream = assets.open(decode(-encodedData[161], encodedData[110] + 1, encodedData[91]));
                props.load(inputStream);
            } catch (IOException e) {
            } finally {
                closeQuietly(inputStream);
            }
        }
        return props;
    }

    public static String getDeviceModel() {
        String manufacturerName = Build.MANUFACTURER;
        String modelName = Build.MODEL;
        // Avoids repeating the maker name: manufacturer "Acme" with model "Acme X1" gives "Acme
        // X1", but model "X1" gives "Acme", a separator, then "X1". The prefix test is
        // case-sensitive.
        if (modelName.startsWith(manufacturerName)) {
            return modelName;
        } else {
            // Same separator decode as the one getDeviceDescription places before the build id.
            return manufacturerName + decode(encodedData[39] + 1, encodedData[29], encodedData[65]) + modelName;
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBuildId() {
        return Build.ID + decode(encodedData[62], encodedData[27], encodedData[65]) + Build.BOOTLOADER;
    }

    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
    }

    public static boolean isBluetoothEnabled(Context context) {
        return ensureBluetoothEnabled(context, false);
    }

    public static boolean ensureBluetoothEnabled(Context context, boolean activateView) {
        BluetoothAdapter bluetoothAdapter;
        boolean isBluetoothEnabled = false;

        // From API 18 the adapter comes from the system service whose decoded name is passed here;
        // older versions use the static default adapter.
        if (isApiAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            BluetoothManager bluetoothManager = (BluetoothManager)
                    context.getSystemService(decode(218, encodedData[62], seedValue >>> 2));
            bluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        // A device without Bluetooth has a null adapter and is reported as disabled.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            isBluetoothEnabled = true;
        }

        // The activity is only started when asked and Bluetooth is off; the return value still
        // reports the state before that activity runs.
        if (activateView && !isBluetoothEnabled) {
            Intent startBluetoothSettingsView = new Intent(decode(170, encodedData[62] - 1, encodedData[29]));
            // Required when the context is not an Activity, such as a service or application
            // context.
            startBluetoothSettingsView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startBluetoothSettingsView);
        }
        return isBluetoothEnabled;
    }

    public static boolean hasService(Context context, Class<?> serviceClass) {
        Intent startServiceLocatorIntent = new Intent(context, serviceClass);
        return !context.getPackageManager()
                .queryIntentServices(startServiceLocatorIntent, PackageManager.MATCH_DEFAULT_ONLY)
                .isEmpty();
    }

    public static boolean hasReceiver(Context context, Class<?> broadcastReceiver) {
        Intent broadcastReceiverIntent = new Intent(context, broadcastReceiver);
        PackageManager packageManager = context.getPackageManager();
        List list = packageManager.queryBroadcastReceivers(
                broadcastReceiverIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return !list.isEmpty();
    }

    public static boolean hasActivity(Context context, Intent checkActivityIntent) {
        return !context.getPackageManager()
                .queryIntentActivities(checkActivityIntent, 0)
                .isEmpty();
    }

    public static boolean isApiAtLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    public static boolean isApiBelow(int apiLevel) {
        return Build.VERSION.SDK_INT < apiLevel;
    }

    public static boolean hasBluetoothFeature(Context context) {
        // Below API 18 this answers false without querying the package manager.
        return !isApiBelow(Build.VERSION_CODES.JELLY_BEAN_MR2)
                && hasSystemFeature2(context, decode(encodedData[5], encodedData[5] & 0x41, encodedData[22]));
    }

    public static boolean hasSystemFeature2(Context context, String featureName) {
        return context.getPackageManager().hasSystemFeature(featureName);
    }

    public static boolean isAppInForeground(Context context) {
        // From Lollipop on, the process's own importance is read; earlier versions compare the
        // package of the top running task with this app's package.
        if (isApiAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(process);
            return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        }
        String topActivity = ((ActivityManager.RunningTaskInfo)
                ((ActivityManager)
                        context.getSystemService(decode(encodedData[62], encodedData[62] - 1, 39))).
                        getRunningTasks(1).get(0)).
                topActivity.getPackageName();
        return context.getPackageName().equals(topActivity);
    }

    public static boolean isAppInBackground(Context context) {
        return !isAppInForeground(context);
    }

    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(decode(encodedData[62], encodedData[62] - 1, 39));
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClassName.equals(service.service.getClassName())) {
                // A service of the same class name belonging to another app is not counted,
                // because its uid differs.
                if (Process.myUid() == service.uid) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getLanguage2() {
        return Locale.getDefault().getLanguage().toLowerCase(Locale.US);
    }

    public static int getResourceId(Context context, String resName) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when no resource of that name and decoded type exists in this
        // package.
        return resources.getIdentifier(resName,
                decode(encodedData[39] + 1, encodedData[11] + 1, 39), context.getPackageName());
    }

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds half up for positive values: 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28.0, so 28 px. Negative results truncate toward zero instead.
        return (int) ((dp * displayMetrics.density) + 0.5f);
    }

    public static void deleteFile(Context context, String filenameToDelete) {
        // Resolves the name inside the app's private files directory; the boolean result of delete
        // is ignored.
        File file = context.getFileStreamPath(filenameToDelete);
        file.delete();
    }

    public static <T> void writeJsonAsync(final Context context, final Object jsonObj, final String filename, final On.FilesystemResolution.Write callback) {

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                FileOutputStream writeDataFileStream = null;
                try {
                    // MODE_PRIVATE replaces any earlier file of that name instead of appending.
                    writeDataFileStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
                    Gson gson = new Gson();
                    String json = gson.toJson(jsonObj);
                    // Only IOException is caught, so a serialization error thrown by Gson is not
                    // turned into a false result.
                    writeDataFileStream.write(json.getBytes());
                    writeDataFileStream.close();
                } catch (IOException e) {
                    return false;
                } finally {
                    // Runs after the explicit close on success, and is the only close when writing
                    // threw.
                    closeQuietly(writeDataFileStream);
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean written) {
                // Runs on the main thread. A write that threw an IOException is reported as an error.
                if (written) {
                    callback.onSuccess();
                } else {
                    callback.onError();
                }
            }
        }.execute();
    }

    public static <T> void readJsonAsync(final Context context, final String filename, final Class<T> instanceClass, final On.FilesystemResolution.Read<T> callback) {
        new AsyncTask<Void, Void, T>() {
            @Override
            protected T doInBackground(Void... params) {
                T instance = null;
                FileInputStream readDataFileStream = null;
                try {
                    readDataFileStream = context.openFileInput(filename);
                    Gson gson = new Gson();
                    InputStreamReader reader = new InputStreamReader(readDataFileStream);
                    // Catching every exception means a missing file, unreadable data or a type
                    // mismatch all leave instance null.
                    instance = gson.fromJson(reader, instanceClass);
                } catch (Exception e) {
                } finally {
                    closeQuietly(readDataFileStream);
                }
                return instance;
            }

            @Override
            protected void onPostExecute(T result) {
                // onSuccess is called even when reading failed, so callbacks receive null in those
                // cases and must check for it.
                callback.onSuccess(result);
            }
        }.execute();
    }

    public static String getUtcTimestamp() {
        return formatUtc(new Date());
    }

    public static String formatUtc(Date date) {
        // A new formatter is built on each call, so no SimpleDateFormat, which is not thread-safe,
        // is shared between threads; Locale.US keeps the digits ASCII.
        TimeZone tz = TimeZone.getTimeZone(decode(133, -encodedData[222], encodedData[0] - 1));
        SimpleDateFormat df = new SimpleDateFormat(decode(39, 89, encodedData[21]), Locale.US);
        df.setTimeZone(tz);
        return df.format(date);
    }

    public static String getLocalTimestamp() {
        return formatLocal(new Date());
    }

    public static String formatLocal(Date date) {
        TimeZone tz = TimeZone.getDefault();
        // Same pattern as formatUtc, but the formatter uses the device's default time zone.
        SimpleDateFormat df = new SimpleDateFormat(decode(106, 89, encodedData[3]), Locale.US);
        df.setTimeZone(tz);
        return df.format(date);
    }

    public static void logIntToFile(int iBeaconValue, String deviceId) {

            FileWriter filewriter = null;
            try {
                File root = Environment.getExternalStorageDirectory();
                // The log file sits at the external storage root, named from deviceId plus a
                // decoded suffix, so each device id gets its own file.
                File file = new File(root, deviceId + decode(encodedData[15] + 1, encodedData[27], encodedData[56] + 1));
                // Opening the writer creates the file, so check for a new file first
                boolean isNewFile = !file.exists();
                filewriter = new FileWriter(file, true);
                if (isNewFile) {
                    // Called after FileWriter has opened the file, so it finds it already present;
                    // the header line written next carries the device id.
                    file.createNewFile();
                    filewriter.write(String.format(decode(168, encodedData[85], encodedData[0] - 1), deviceId));
                }
                // FileWriter was opened in append mode, so each call adds one formatted value
                // after earlier ones.
                filewriter.write(String.format(decode(seedValue & 0x7F, encodedData[85], encodedData[0] - 1), iBeaconValue));
                filewriter.close();
            } catch (IOException e) {
                // Two log lines are written on failure, the second appending the exception's
                // cause, which may be null.
                Log.i(decode(seedValue & 0x3F4, seedValue >>> 1, (seedValue >>> 1) >>> 1), decode(seedValue - 3, 69, encodedData[39] - 1));
                Log.i(decode(seedValue & 0x3F4, seedValue >>> 1, (seedValue >>> 1) >>> 1), decode(216, 69, encodedData[0] - 1) + e.getCause());
            } finally {
                closeQuietly(filewriter);
            }

    }

    public static void logDoubleToFile(double distanceValue, String deviceId) {

            FileWriter filewriter = null;
            try {
                File root = Environment.getExternalStorageDirectory();
                File file = new File(root, deviceId + decode(encodedData[15] + 1, encodedData[27], encodedData[56] + 1));
                // Opening the writer creates the file, so check for a new file first
                boolean isNewFile = !file.exists();
                filewriter = new FileWriter(file, true);
                if (isNewFile) {
                    file.createNewFile();
                    filewriter.write(String.format(decode(168, encodedData[85], encodedData[0] - 1), deviceId));
                }
                // Locale.ENGLISH keeps the decimal separator a period whatever the device locale.
                filewriter.write(String.format(Locale.ENGLISH, decode(seedValue & 0x3E7, encodedData[85], encodedData[0] - 1), distanceValue));
                filewriter.close();
            } catch (IOException e) {
                Log.i(decode(seedValue & 0x3F4, seedValue >>> 1, (seedValue >>> 1) >>> 1), decode(seedValue - 3, 69, encodedData[39] - 1));
                Log.i(decode(seedValue & 0x3F4, seedValue >>> 1, (seedValue >>> 1) >>> 1), decode(216, 69, encodedData[0] - 1) + e.getCause());
            } finally {
                closeQuietly(filewriter);
            }

    }

    /**
     * Accepts null, so finally blocks can call it whether or not the stream was opened; close
     * failures are dropped.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    // Rebuilds a string from the delta-encoded table
    private static String decode(int index, int value, int lengthKey) {
        byte[] data = encodedData;
        // Character k, for k of at least 1, uses table entry index + 4 + k; the string length is
        // 47 minus lengthKey and the first character is value + 32.
        int position = index + 4;
        int length = 47 - lengthKey;
        int current = value + 32;
        byte[] chars = new byte[length];
        int count = 0;
        if (data == null) {
            current = current + length - 9;
        }
        while (true) {
            int next = count + 1;
            chars[count] = (byte) current;
            // Returns once length characters are filled; a lengthKey of 47 gives a zero-length
            // array, so the first store throws ArrayIndexOutOfBoundsException.
            if (next == length) {
                // The bytes are widened with a zero high byte, so only single-byte characters come
                // out; interning makes equal decoded strings share one instance.
                return new String(chars, 0).intern();
            }
            position++;
            // Each character is the previous one plus the next table entry minus 9: with value 40
            // the first byte is 72, and a following entry of 12 makes the second 75.
            current = data[position] + current - 9;
            count = next;
        }
    }

}
