package com.dratelin;

import android.content.Context;
import android.content.Intent;

import com.google.common.eventbus.Subscribe;
import com.dratelin.ble.BeaconEvent;

/**
 * The hub as the SDK reaches it by reflection: {@code ʶ} posts an event, {@code Ɩ} gives the bus
 * that turns beacon events into the app's beacon broadcasts.
 */
public class ɹ extends EventBus2 {

	/**
	 * Posts the event on the hub; the channel name travels with it, the bus is the one of the
	 * event's kind.
	 */
	public static void ʶ(String busName, Object event) {
		post(event);
	}

	public static BeaconBus Ɩ(Context context) {
		return new BeaconBus(context.getApplicationContext());
	}

	/**
	 * Broadcasts each beacon discovery and timeout with the beacon, to receivers that hold the
	 * SDK's broadcast permission.
	 */
	public static class BeaconBus extends EventBus2.ScanEventSubscriber {

		private final Context context;

		BeaconBus(Context context) {
			this.context = context;
		}

		@Subscribe
		public void onBeaconEvent(BeaconEvent event) {
			Intent intent = event.toIntent();
			if (intent != null) {
				context.sendBroadcast(intent, ProximityManager.getBroadcastPermission());
			}
		}
	}
}
