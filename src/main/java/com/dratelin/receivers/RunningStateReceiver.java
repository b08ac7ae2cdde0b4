/*
 * Abstract receiver that calls onProximityRunning only while ProximityManager reports running and
 * drops the broadcast otherwise; subclasses receive the context but not the intent.
 */
package com.dratelin.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dratelin.ProximityManager;

public abstract class RunningStateReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    if (ProximityManager.isRunning()) {
      onProximityRunning(context);
    }
  }

  public abstract void onProximityRunning(Context context);
}
