package com.dratelin;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.common.util.concurrent.UncheckedExecutionException;
import com.dratelin.ble.AdRecord;
import com.dratelin.ble.Beacon;
import com.dratelin.ble.BeaconManager;
import com.dratelin.ble.GeneralScanEvent;
import com.dratelin.ble.HexUtils;
import com.dratelin.ble.ScanEvent;
import com.dratelin.config.ApmConfig;
import com.dratelin.config.DefaultApmConfig;
import com.dratelin.model.content.Geofence;
import com.dratelin.model.content.Notification;
import com.dratelin.model.stats.TrackingUser;
import com.dratelin.model.stats.TrackingValue;
import com.dratelin.network.FailureOutcome;
import com.dratelin.network.MobiquityApi;
import com.dratelin.services.ProximityService;
import com.dratelin.services.ProximityService.State;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's API for the app and for its own parts: starting and stopping the proximity service,
 * its state and settings, the beacon scanner, and the requests and statistics of the remote API.
 * The booted components are reached through the instance the boot makes.
 */
public class ProximityManager extends Component implements ModuleInfo {

	private static volatile ProximityManager sInstance;
	private static volatile ApmConfig sSettings;
	private static volatile Context sContext;
	private static volatile WeakReference<Activity> sForegroundActivity;
	private static volatile TrackingUser sTrackingUser;
	private static volatile boolean sBound;
	private static Scanner sScanner;
	private static final ExecutorService sRequests = Executors.newSingleThreadExecutor();
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	private final ProximityComponents components;
	private boolean cleanedUp;

	private ProximityManager(ProximityComponents components) {
		this.components = components;
	}

	/**
	 * The boot's settings, made known as soon as they are read, since the later components read
	 * them while they are built.
	 */
	static void publishSettings(ApmConfig settings) {
		sSettings = settings;
	}

	public static ApmConfig getSettings() {
		return sSettings;
	}

	public static ProximityManager getInstance() {
		return sInstance;
	}

	/**
	 * Takes over the booted components; those of an earlier boot are cleaned up.
	 */
	public static ProximityManager getInstance(ProximityComponents components) {
		ProximityManager previous = sInstance;
		sContext = components.service.getApplicationContext();
		if (previous != null) {
			previous.cleanUp(sContext);
		}
		sSettings = components.settings;
		sInstance = new ProximityManager(components);
		if (sTrackingUser != null) {
			components.trackingManager.setTrackingUserInformation(sTrackingUser);
		}
		return sInstance;
	}

	@Override
	public String getName() {
		return "proximity";
	}

	@Override
	public ModuleInfo.Version getBuild() {
		return new ModuleInfo.Version(2, 3, 4);
	}

	@Override
	public void setUp(Context context) {
	}

	/**
	 * Stops the scanner and cleans up the booted components, once.
	 */
	@Override
	public synchronized void cleanUp(Context context) {
		if (cleanedUp) {
			return;
		}
		cleanedUp = true;
		Context appContext = context.getApplicationContext();
		synchronized (ProximityManager.class) {
			if (sScanner != null) {
				sScanner.stop();
				sScanner = null;
			}
		}
		if (components.eventsBus != null) {
			components.eventsBus.unregisterFromBeaconEventsBus();
		}
		if (components.components != null) {
			for (Component component : components.components.values()) {
				component.cleanUp(appContext);
			}
		}
		for (Component component : new Component[] {components.beaconManager, components.trackingManager, components.geofenceManager}) {
			if (component != null) {
				component.cleanUp(appContext);
			}
		}
	}

	/**
	 * Starts the proximity service, unless its settings say it is halted.
	 */
	public static void startService(Context context) {
		sContext = context.getApplicationContext();
		if (new DefaultApmConfig(sContext).isHalted()) {
			ProximityLog.logWarning("Proximity service halted");
			return;
		}
		context.startService(new Intent(context, ProximityService.class));
	}

	/**
	 * Stops the service, leaving the given state as its final one.
	 */
	public static void stopServiceWithFinalState(Context context, State state) {
		ProximityService service = ProximityService.getRunningService();
		if (service != null) {
			service.setState(state);
			if (sBound) {
				sBound = false;
				try {
					service.unbindService(CONNECTION);
				} catch (IllegalArgumentException e) {
					// not bound
				}
			}
		}
		context.stopService(new Intent(context, ProximityService.class));
	}

	/**
	 * While an activity of the app is in the foreground the service ranges, otherwise it
	 * monitors.
	 */
	public static void setForegroundExecutionContext(Activity activity, boolean foreground) {
		WeakReference<Activity> current = sForegroundActivity;
		if (foreground) {
			sForegroundActivity = new WeakReference<>(activity);
		} else if (current != null && current.get() == activity) {
			sForegroundActivity = null;
		} else {
			return;
		}
		if (getState() == State.RANGING || getState() == State.MONITORING) {
			operate();
		}
	}

	private static void operate() {
		ProximityService service = ProximityService.getRunningService();
		State state = sForegroundActivity != null ? State.RANGING : State.MONITORING;
		if (service != null && getState() != state) {
			service.setState(state);
			synchronized (ProximityManager.class) {
				if (sScanner != null) {
					sScanner.restart();
				}
			}
		}
	}

	public static State getState() {
		return ProximityService.getCurrentState();
	}

	public static boolean isRunning() {
		return ProximityService.getRunningService() != null;
	}

	public static void flushStatsQueue() {
		ProximityService service = ProximityService.getRunningService();
		if (service != null) {
			service.flushStatsQueue();
		}
	}

	/**
	 * Asks the remote API for the notifications of the beacon, off the main thread; the answer
	 * is kept in the cache for the eviction time and comes back on the main thread.
	 */
	@SuppressWarnings("unchecked")
	public static void requestNotificationData(final Beacon beacon, final On.RequestResolution<List<Notification>> resolution) {
		final ProximityManager manager = sInstance;
		final ProximityService service = ProximityService.getRunningService();
		sRequests.execute(new Runnable() {
			@Override
			public void run() {
				try {
					final MobiquityApi api = service == null ? null : service.getRemoteApi();
					if (manager == null || api == null) {
						throw new IllegalStateException("The proximity service has not booted");
					}
					String key = "notifications/" + beacon.getUUID() + "/" + beacon.getMajor() + "/" + beacon.getMinor();
					final List<Notification> notifications = (List<Notification>) manager.components.cache.get(key, new Callable<Object>() {
						@Override
						public Object call() {
							return api.searchNotifications(beacon.getUUID(), beacon.getMajor(), beacon.getMinor(),
									manager.components.trackingManager.createEvent());
						}
					});
					sMainHandler.post(new Runnable() {
						@Override
						public void run() {
							resolution.onSuccess(notifications);
						}
					});
				} catch (Exception e) {
					Throwable cause = (e instanceof ExecutionException || e instanceof UncheckedExecutionException)
							&& e.getCause() instanceof Exception ? e.getCause() : e;
					final FailureOutcome failure = new FailureOutcome((Exception) cause);
					sMainHandler.post(new Runnable() {
						@Override
						public void run() {
							resolution.onError(failure);
						}
					});
				}
			}
		});
	}

	public static void sendNotificationDisplayed(Notification notification, Beacon beacon) {
		sendNotificationEvent(TrackingValue.Action.DISPLAY, notification, beacon);
	}

	public static void sendNotificationClicked(Notification notification, Beacon beacon) {
		sendNotificationEvent(TrackingValue.Action.CLICK, notification, beacon);
	}

	private static void sendNotificationEvent(TrackingValue.Action action, Notification notification, Beacon beacon) {
		ProximityManager manager = sInstance;
		if (manager == null || !isRunning()) {
			ProximityLog.logWarning("Notification " + action + " not tracked: the proximity service is not running");
			return;
		}
		TrackingValue value = new TrackingValue(TrackingValue.Type.NOTIFICATION, action);
		value.bindNotification(notification);
		value.bindBeacon(beacon);
		manager.components.trackingManager.sendEvent(value);
	}

	/**
	 * The permission that receivers of the SDK's broadcasts must hold.
	 */
	public static String getBroadcastPermission() {
		Context context = sContext;
		return context == null ? null : context.getPackageName() + ".permission.PROXIMITY";
	}

	public static ServiceConnection getServiceConnection() {
		return CONNECTION;
	}

	/**
	 * Once the service is bound it operates: it ranges or monitors, unless Bluetooth is off.
	 */
	private static final ServiceConnection CONNECTION = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			sBound = true;
			if (getState() != State.UNAVAILABLE_BLUETOOTH) {
				operate();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			sBound = false;
		}
	};

	/**
	 * Starts scanning for beacons, in cycles, replacing the scanner of an earlier boot.
	 */
	public static void initScanner(Context context) {
		synchronized (ProximityManager.class) {
			if (sScanner != null) {
				sScanner.stop();
			}
			sScanner = new Scanner(context.getApplicationContext());
			sScanner.start();
		}
	}

	public static BeaconManager getBeaconManager() {
		ProximityManager manager = sInstance;
		return manager == null ? null : manager.components.beaconManager;
	}

	/**
	 * Geofences are watched when the boot made the geofence manager and the app may read the
	 * precise location.
	 */
	public static boolean isGeofencingEnabled() {
		ProximityManager manager = sInstance;
		Context context = sContext;
		return manager != null && manager.components.geofenceManager != null && context != null
				&& context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	public static void watchGeofences(List<Geofence> geofences) {
		sInstance.components.geofenceManager.watchGeofences(geofences);
	}

	/**
	 * The user that tracking events are sent for, kept for later boots too.
	 */
	public static void setTrackingUserInformation(TrackingUser user) {
		sTrackingUser = user;
		ProximityManager manager = sInstance;
		if (manager != null) {
			manager.components.trackingManager.setTrackingUserInformation(user);
		}
	}

	/**
	 * Scans in cycles of the monitoring on-period: a cycle starts with a GeneralScanEvent, posts a
	 * ScanEvent for each iBeacon advertisement and ends with the stop event (HexUtils). While the
	 * service ranges, the next cycle starts at once; otherwise after the monitoring off-period.
	 * The cycles run on the main thread.
	 */
	private static final class Scanner implements BluetoothAdapter.LeScanCallback, Runnable {

		private final Context context;
		private final Handler handler = new Handler(Looper.getMainLooper());
		private boolean scanning;

		Scanner(Context context) {
			this.context = context;
		}

		void start() {
			handler.post(this);
		}

		void restart() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					stop();
					beginCycle();
				}
			});
		}

		@Override
		public void run() {
			if (scanning) {
				endCycle();
			} else {
				beginCycle();
			}
		}

		private BluetoothAdapter adapter() {
			BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			return manager == null ? null : manager.getAdapter();
		}

		private void beginCycle() {
			BluetoothAdapter adapter = adapter();
			if (adapter != null && adapter.isEnabled()) {
				ScanEventBus.post(new GeneralScanEvent());
				scanning = adapter.startLeScan(this);
				if (!scanning) {
					ScanEventBus.post(new HexUtils());
				}
			}
			ApmConfig settings = getSettings();
			handler.postDelayed(this, settings != null ? settings.getMonitoringOnPeriod() : 30 * 1000);
		}

		private void endCycle() {
			stop();
			ApmConfig settings = getSettings();
			long pause = getState() == State.RANGING ? 0 : settings != null ? settings.getMonitoringOffPeriod() : 30 * 60 * 1000;
			handler.postDelayed(this, pause);
		}

		void stop() {
			handler.removeCallbacksAndMessages(null);
			if (scanning) {
				scanning = false;
				BluetoothAdapter adapter = adapter();
				if (adapter != null) {
					adapter.stopLeScan(this);
				}
				ScanEventBus.post(new HexUtils());
			}
		}

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			ScanEvent event = new ScanEvent(device, AdRecord.parse(scanRecord), rssi);
			if (event.isIBeacon()) {
				ScanEventBus.post(event);
			}
		}
	}
}
