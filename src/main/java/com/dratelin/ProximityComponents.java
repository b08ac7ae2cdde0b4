/*
 * Holds the parts of the proximity service and builds them step by step: each init method creates
 * one part, stores it in a field and returns this, so calls chain before getProximityManager hands
 * the holder to ProximityManager.getInstance. initSettings publishes the configuration globally;
 * initCache and registerEventsBus get their objects from static methods found by reflection;
 * loadComponents instantiates optional modules by class name and reports their versions. Checked
 * exceptions from the reflective calls escape unchecked through rethrowUnchecked.
 */
package com.dratelin;

import android.content.Context;

import com.google.common.cache.ForwardingLoadingCache;
import com.dratelin.ble.BeaconManager;
import com.dratelin.geofencing.GeofenceManager;
import com.dratelin.model.stats.TrackingManager;
import com.dratelin.services.ProximityService;
import com.dratelin.config.ApmConfig;
import com.dratelin.config.DefaultApmConfig;

import java.util.HashMap;
import java.util.Map;

public class ProximityComponents {

	ApmConfig settings;
	ForwardingLoadingCache.SimpleForwardingLoadingCache cache;
	BeaconManager beaconManager;
	TrackingManager trackingManager;
	GeofenceManager geofenceManager;
	ɹ.BeaconBus eventsBus;

	/**
	 * Null until loadComponents sets up its first module; keyed by Component.getId, which is the
	 * class's toString, so one instance per class is kept.
	 */
	Map<String, Component> components;

	ProximityService service;

	public ProximityComponents(ProximityService service) {
		this.service = service;
	}

	public ProximityComponents initSettings() {
		settings = new DefaultApmConfig(service);
		ProximityManager.publishSettings(settings);
		return this;
	}

	public ProximityComponents initCache() {
		try {
			ForwardingLoadingCache.SimpleForwardingLoadingCache loadedCache;
			try {
				// getCause unwraps the InvocationTargetException from invoke, so the static
				// method's own exception is what reaches the outer catch and is rethrown
				// unchecked.
				loadedCache = (ForwardingLoadingCache.SimpleForwardingLoadingCache) Reflection.ReflectiveLoader
						.loadClass("com.dratelin.\u03ca").getMethod("\u0196", null).invoke(null, null);
			} catch (Throwable e) {
				throw e.getCause();
			}
			cache = loadedCache;
			return this;
		} catch (Throwable undeclared) {
			throw rethrowUnchecked(undeclared);
		}
	}

	public ProximityComponents initBeaconManager() {
		beaconManager = new BeaconManager();
		return this;
	}
	public ProximityComponents initTrackingManager() {
		trackingManager = new TrackingManager(service, new DeviceInfo(service));
		return this;
	}

	public ProximityComponents initGeofenceManager() {
		geofenceManager = new GeofenceManager(service);
		return this;
	}

	/**
	 * Two independent blocks each load one module: instantiate the class named by decodeString,
	 * call setUp with the application context, store it in components, then pass a ComponentInfo
	 * with its name and version to a reflectively found static method under a decoded key. An
	 * Exception in one block is only logged as a warning and the other block still runs; an Error
	 * rethrown from getCause escapes. A module stays in components after setUp even when the
	 * version report fails.
	 */
	public ProximityComponents loadComponents() {
		try {
			try {
				byte classMark = encodedBytes[84];
				ModuleComponent rpm = (ModuleComponent) Class.forName(
						decodeString(classMark, classMark | 0x23, encodedBytes[58]))
						.newInstance();
				rpm.setUp(service.getApplicationContext());
				if (components == null) {
					components = new HashMap<String, Component>();
				}
				components.put(rpm.getId(), rpm);
				byte keyMark = encodedBytes[84];
				String key = decodeString(keyMark, keyMark | 0x8d, encodedBytes[32]);
				String productId = rpm.getName();
				// format yields major, minor and patch joined by Version's separator.
				String componentVersion = rpm.getBuild().format();
				ComponentInfo value = new ComponentInfo(ComponentInfo.Type.MODULE, productId, componentVersion);
				try {
					Object[] args = new Object[2];
					args[1] = value;
					args[0] = key;
					Reflection.ReflectiveLoader.loadClass("com.dratelin.\u0279").getMethod("\u02b6", String.class, Object.class)
							.invoke(null, args);
				} catch (Throwable e) {
					throw e.getCause();
				}
			} catch (Exception e) {
				ProximityLog.logWarning(
						decodeString(encodedBytes[41], seed | 0x18, encodedBytes[84]));
			}
			try {
				byte classMark = encodedBytes[84];
				ModuleComponent ble = (ModuleComponent) Class.forName(
						decodeString(classMark, classMark | 0x67, encodedBytes[80]))
						.newInstance();
				ble.setUp(service.getApplicationContext());
				if (components == null) {
					components = new HashMap<String, Component>();
				}
				components.put(ble.getId(), ble);
				byte keyMark = encodedBytes[84];
				String key = decodeString(keyMark, keyMark | 0x8d, encodedBytes[32]);
				String productId = ble.getName();
				String componentVersion = ble.getBuild().format();
				ComponentInfo value = new ComponentInfo(ComponentInfo.Type.MODULE, productId, componentVersion);
				try {
					Object[] args = new Object[2];
					args[1] = value;
					args[0] = key;
					Reflection.ReflectiveLoader.loadClass("com.dratelin.\u0279").getMethod("\u02b6", String.class, Object.class)
							.invoke(null, args);
				} catch (Throwable e) {
					throw e.getCause();
				}
			} catch (Exception e) {
				ProximityLog.logWarning(
						decodeString(encodedBytes[41], encodedBytes[84], encodedBytes[35]));
			}
			return this;
		} catch (Throwable undeclared) {
			throw rethrowUnchecked(undeclared);
		}
	}

	public ProximityComponents registerEventsBus() {
		try {
			Context context = service;
			ɹ.BeaconBus bus;
			try {
				Object[] args = {context};
				bus = (ɹ.BeaconBus) Reflection.ReflectiveLoader.loadClass("com.dratelin.\u0279").getMethod("\u0196", Context.class)
						.invoke(null, args);
			} catch (Throwable e) {
				throw e.getCause();
			}
			eventsBus = bus;
			eventsBus.registerToBeaconEventsBus();
			return this;
		} catch (Throwable undeclared) {
			throw rethrowUnchecked(undeclared);
		}
	}

	public ProximityManager getProximityManager() {
		return ProximityManager.getInstance(this);
	}

    // decodes an obfuscated string from encodedBytes
    private static String decodeString(int valueSeed, int offsetSeed, int lengthSeed) {
        byte[] data = encodedBytes;
        int offset = 145 - offsetSeed;
        int value = 99 - valueSeed * 30;
        int length = lengthSeed + 28;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos;
        int index;
        if (data == null) {
            pos = 0;
            index = offset;
            index++;
            value += -offset;
        } else {
            pos = 0;
            index = offset;
        }
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0).intern();
            }
            pos++;
            byte delta = data[index];
            index++;
            value += -delta;
        }
    }

    /**
     * The unchecked cast to T throws the argument itself; T is inferred as RuntimeException at
     * each call site, so checked throwables pass without a throws clause, and the RuntimeException
     * return type lets callers write throw rethrowUnchecked(...) so the compiler sees the path
     * end.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable ex) throws T {
        throw (T) ex;
    }

    private static final byte[] encodedBytes = {44, -52, -101, 125, -12, 2, 63, -63, -2, 13, -7, -8, -4, 12, -11, -5, 75, -52,
            -19, 2, 69, -51, -3, -9, 4, -5, 5, -10, -1, 2, 17, -19, 11, -13, 17, 6, -6, -17, 17, -9, -6, 1, -12, 2, 63,
            -63, -2, 13, -7, -8, -4, 12, -11, -5, 11, 9, -15, -3, 8, -3, 7, -8, 69, -64, -1, -5, 11, 3, -3, 6, 2, -19,
            11, -6, 1, -5, 69, -34, -28, -9, 14, -2, -5, -45, 0, 3, -3, 82, -76, -3, 14, -3, -5, -5, 7, 71, -83, 10, 2,
            -7, 13, -11, -7, 83, -80, 4, -9, 14, -2, -5, -12, 2, 63, -63, -2, 13, -7, -8, -4, 12, -11, -5, 11, 9, -15,
            -3, 8, -3, 7, -8, 69, -69, 10, 2, -7, 13, -11, -7, 69, -34, -28, -9, 14, -2, -5, -45, 0, 3, -3, 82, -76, -3,
            14, -3, -5, -5, 7, 71, -78, -1, -5, 11, 3, -3, 6, 2, -19, 11, -6, 1, -5, 83, -80, 4, -9, 14, -2, -5};
    private static int seed = 38;
}
