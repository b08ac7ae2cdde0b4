/*
 * Matches the broadcast action against three strings built by decodeString. On the first string it
 * starts the proximity service unconditionally. On the second it starts the service only when an
 * active network is connected and the service is not already running. On the third it reads a
 * Bluetooth state extra, starting the service when Bluetooth is on and stopping it with
 * UNAVAILABLE_BLUETOOTH when Bluetooth is off. The strings are rebuilt on every call.
 */
package com.dratelin.receivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dratelin.DeviceUtils;
import com.dratelin.ProximityLog;
import com.dratelin.ProximityManager;
import com.dratelin.services.ProximityService;

public class BootAndShutdownServiceReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // Each branch calls equals on the decoded string, so a null action matches no branch and
    // nothing happens.
    if (decodeString(24, 70, 31).equals(action)) {
      ProximityManager.startService(context);
    } else if (decodeString(24, 35, 31).equals(action)) {
      ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(decodeString(0, 191, 33));
      // This checks whether any active network is connected, not specifically Wi-Fi, despite the
      // variable name.
      boolean isWifiConn = connMgr != null &&
          connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnected();
      if (isWifiConn && !ProximityManager.isRunning()) {
        ProximityManager.startService(context);
      }
    } else if (decodeString(34, 180, 31).equals(action)) {
      // handle bluetooth state changes
      int state = intent.getIntExtra(decodeString(25, 0, 31), BluetoothAdapter.ERROR);
      // The isRunning checks keep repeated broadcasts from starting an already running service or
      // stopping an already stopped one.
      if (state == BluetoothAdapter.STATE_ON && !ProximityManager.isRunning()) {
        ProximityLog.logInfo(decodeString(21, 102, 0));
        ProximityManager.startService(context);
      } else if (state == BluetoothAdapter.STATE_OFF && ProximityManager.isRunning()) {
        ProximityLog.logInfo(decodeString(22, stringKey + 4, 0));
        ProximityManager.stopServiceWithFinalState(context,
            ProximityService.State.UNAVAILABLE_BLUETOOTH);
      }
    }
  }

  protected boolean isMobiquityServiceRunning(Context context) {
    return DeviceUtils.isServiceRunning(context, ProximityService.class.getName());
  }

  private static final byte[] encodedStrings = new byte[]{96,34,-37,-61,-10,3,2,11,4,-15,13,-11,15,-9,-3,-11,12,-12,5,8,7,56,-50,-8,-7,18,-13,7,2,-3,14,60,-49,-1,5,-13,-2,17,-11,70,-49,0,-15,13,-4,3,66,-35,1,21,-17,17,-24,30,-3,9,-11,9,4,3,-40,-7,18,-13,7,2,-3,14,74,-71,-3,-4,17,-11,14,7,0,0,71,-65,-3,9,-11,9,4,3,70,-82,7,81,-45,11,2,-40,-7,18,-13,7,2,-3,14,74,-71,-3,-4,17,-11,14,7,0,0,71,-65,-3,9,-11,9,4,3,70,-82,7,81,-45,3,-11,12,-12,5,8,7,56,-57,-3,-4,17,-7,-4,72,-49,0,-15,13,-4,3,66,-18,-11,2,-3,-9,30,-10,4,-1,6,9,-13,17,3,-11,12,-12,5,8,7,56,-62,11,-13,72,-51,-10,3,2,66,-19,-10,3,2,11,4,-15,13,-11,15,-9,-3,-4,30,-3,9,-11,9,4,-11,12,-12,5,8,7,56,-50,-8,-7,18,-13,7,2,-3,14,60,-49,-1,5,-13,-2,17,-11,70,-53,-17,6,4,19,53,-35,1,21,-17,17};
  /**
   * Read only as an offset: the Bluetooth-off log message passes stringKey + 4 = 135 as pos, so it
   * reads from index 195 - 135 = 60.
   */
  private static int stringKey = 131;

  /**
   * Builds a string of cnt + 12 bytes, reading the table from index 195 - pos. The first byte is
   * diff + 66, and each later byte is the previous one minus the next table byte plus 2, truncated
   * to a byte. For example, decodeString(24, 70, 31) yields 36 bytes using table indexes 125
   * through 159. new String(bytes, 0) puts a zero high byte on each char, so every byte maps to
   * one char from 0 to 255.
   */
  private static String decodeString(int cnt, int pos, int diff) {
    byte[] key = encodedStrings;
    int array_length = cnt + 12;
    pos = 195 - pos;
    diff += 66;
    byte[] result = new byte[array_length];
    int pos2;
    int i;
    if (key == null) {
      pos2 = pos;
      pos2++;
      diff = -array_length + pos + 2;
      i = 0;
    }
    else {
      pos2 = pos;
      i = 0;
    }
    while (true) {
      int next = i + 1;
      result[i] = (byte) diff;
      if (next == array_length) {
        return new String(result, 0).intern();
      }
      byte b = key[pos2];
      pos2++;
      diff = -b + diff + 2;
      i = next;
    }
  }

}
