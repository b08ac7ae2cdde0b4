package com.dratelin;

import com.google.common.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries the scanner's events (scan start, one event per advertisement, scan stop) to the beacon
 * sinks. Subscribers may also listen on a bus of their own tag.
 */
public class ScanEventBus {

	private static final String SCAN_EVENTS = "scan-events";
	private static final Map<String, EventBus> BUSES = new HashMap<>();

	private static synchronized EventBus bus(String tag) {
		EventBus bus = BUSES.get(tag);
		if (bus == null) {
			bus = new EventBus(tag);
			BUSES.put(tag, bus);
		}
		return bus;
	}

	public static void post(Object scanEvent) {
		bus(SCAN_EVENTS).post(scanEvent);
	}

	public static class ScanEventSubscriber {

		public void registerToScanEventsBus() {
			register(SCAN_EVENTS);
		}

		public void unregisterFromScanEventsBus() {
			try {
				bus(SCAN_EVENTS).unregister(this);
			} catch (IllegalArgumentException e) {
				// was not registered
			}
		}

		public void register(String tag) {
			bus(tag).register(this);
		}
	}
}
