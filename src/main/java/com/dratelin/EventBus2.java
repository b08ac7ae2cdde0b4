package com.dratelin;

import com.google.common.eventbus.EventBus;
import com.dratelin.geofencing.GeofenceEvent;

/**
 * The SDK's event hub: one bus for beacon events, one for geofence events and one for
 * administrative (module) events. An event goes to the bus of its kind.
 */
public class EventBus2 {

	private static final EventBus BEACON_EVENTS = new EventBus("beacon-events");
	private static final EventBus GEOFENCE_EVENTS = new EventBus("geofence-events");
	private static final EventBus ADMINISTRATIVE_EVENTS = new EventBus("administrative-events");

	protected static void post(Object event) {
		if (event instanceof GeofenceEvent) {
			GEOFENCE_EVENTS.post(event);
		} else if (event instanceof ModuleEvent) {
			ADMINISTRATIVE_EVENTS.post(event);
		} else {
			BEACON_EVENTS.post(event);
		}
	}

	/**
	 * Base of the objects whose @Subscribe methods listen on the hub's buses.
	 */
	public static class ScanEventSubscriber {

		public void registerToBeaconEventsBus() {
			BEACON_EVENTS.register(this);
		}

		public void registerToGeofenceEventsBus() {
			GEOFENCE_EVENTS.register(this);
		}

		public void registerToAdministrativeEventsBus() {
			ADMINISTRATIVE_EVENTS.register(this);
		}

		public void unregisterFromBeaconEventsBus() {
			unregister(BEACON_EVENTS);
		}

		public void unregisterFromGeofenceEventsBus() {
			unregister(GEOFENCE_EVENTS);
		}

		public void unregisterFromAdministrativeEventsBus() {
			unregister(ADMINISTRATIVE_EVENTS);
		}

		private void unregister(EventBus bus) {
			try {
				bus.unregister(this);
			} catch (IllegalArgumentException e) {
				// was not registered
			}
		}
	}
}
