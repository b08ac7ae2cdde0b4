/*
 * On a broadcast whose action equals a decoded string, flushes ProximityManager's stats queue. It
 * does this only when an active network is connected and the service is running. The connectivity
 * service name and the log text are also decoded.
 */
package com.dratelin.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dratelin.ProximityLog;
import com.dratelin.ProximityManager;

public class FlushPendingRequestsReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(decodeString(0, 0, 0).intern());
    String action = intent.getAction();
    // The && chain short-circuits: a null ConnectivityManager or a non-matching action skips the
    // network queries entirely.
    boolean isWifiConn = connMgr != null && decodeString(1, 3, 38).intern().equals(action)
        && connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnected();
    if (isWifiConn && ProximityManager.isRunning()) {
      ProximityLog.logInfo(decodeString(13, 2, 11).intern());
      ProximityManager.flushStatsQueue();
    }
  }

  private static final byte[] encodedStrings = new byte[]{84,-45,-55,58,13,0,1,-8,-1,18,-10,14,-12,12,6,38,7,-14,14,-3,-8,16,-83,68,13,0,1,-8,-1,18,-10,7,0,-77,83,-12,3,-5,9,6,-8,0,14,-9,15,-2,-5,-4,-53,65,-8,16,-69,54,13,0,1,-63,22,13,0,1,-8,-1,18,-10,14,-12,12,6,7,-27,6,-6,14,-6,-1};
  private static int stringKey = 213;

  /**
   * Parameters run in the order diff, cnt, pos. The length is cnt * 8 + 12, reading starts at
   * table index pos + 4, the first byte is 99 - 2 * diff, and each later byte adds the next table
   * byte minus 1. For example, decodeString(13, 2, 11) yields 28 bytes from index 15; callers
   * intern the result.
   */
  private static String decodeString(int diff, int cnt, int pos) {
    byte[] key = encodedStrings;
    int value = 99 - diff * 2;
    int array_length = cnt * 8 + 12;
    pos += 4;
    byte[] result = new byte[array_length];
    int i;
    if (key == null) {
      value = array_length + value - 1;
      pos++;
      i = 0;
    }
    else {
      i = 0;
    }
    while (true) {
      int next = i + 1;
      result[i] = (byte) value;
      if (next == array_length) {
        return new String(result, 0);
      }
      value = key[pos] + value - 1;
      pos++;
      i = next;
    }
  }

}
