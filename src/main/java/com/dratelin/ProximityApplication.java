/*
 * Tracks activity lifecycles to start the proximity service, record which activity is in the
 * foreground, and route beacon broadcasts to activity methods marked with BeaconFilter. onCreate
 * registers the callbacks and receivers; onActivityCreated wraps each qualifying method in a
 * ReflectionInvoker; InternalBeaconReceiver turns each broadcast into a BeaconEvent and hands it,
 * with the current foreground activity, to every invoker, whose check applies the annotation
 * filters. mForegroundActivity is written by the resume and stop callbacks and read by the
 * receiver.
 */
package com.dratelin;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.dratelin.ble.BeaconEvent;
import com.dratelin.receivers.FlushPendingRequestsReceiver;
import com.dratelin.annotations.Monitored;
import com.dratelin.annotations.BeaconFilter;
import com.dratelin.annotations.MinorFilter;
import com.dratelin.annotations.Titled;
import com.dratelin.annotations.Traced;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ProximityApplication extends Application implements Application.ActivityLifecycleCallbacks {

	private static final byte[] encodedBytes = {57, 100, -33, -75, 15, 1, -60, 66, 5, -10, 10, 11, 7, -9, 14, 8, -8, -6, 18, 6, -5,
			6, -4, 11, -66, 54, 5, 20, -8, 9, 2, -61, 23, 6, -1, 5, 15, 2, 20, -8, -8, 7, -5, 13, 9, 2, 15, 1, -60, 66,
			5, -10, 10, 11, 7, -9, 14, 8, -8, -6, 18, 6, -5, 6, -4, 11, -66, 54, 5, 20, -8, 9, 2, -61, 23, 6, -1, 5, 15,
			2, 20, -24, 8, 13, -13, 15, 10, -14, 16, 10, 16, -7, 17, 0, -3, -2, -51, 67, -6, 18, -67, 56, 15, 2, 3, -61,
			24, 15, 2, 3, -6, 1, 20, -8, 16, -10, 14, 8, 9, -25, 8, -4, 16, -4, 1};
	private static int seed = 189;

	@Override
	public void onCreate() {
		registerActivityLifecycleCallbacks(this);
                // The flush receiver is registered at runtime only when DeviceUtils.hasReceiver
                // reports it is not already present, so it is not registered twice.
                if(!DeviceUtils.hasReceiver(this, FlushPendingRequestsReceiver.class)) {
                    byte flushMark = encodedBytes[93];
                    IntentFilter beaconEventsFilter = new IntentFilter(decodeString(encodedBytes[29], flushMark, flushMark).intern());
                    registerReceiver(new FlushPendingRequestsReceiver(), beaconEventsFilter);
                }
		// One receiver listens for both decoded actions; nothing in this class unregisters it.
		IntentFilter beaconEventsFilter = new IntentFilter();
		byte firstMark = encodedBytes[93];
		beaconEventsFilter.addAction(decodeString(firstMark, firstMark | 0x16, encodedBytes[5]).intern());
		byte secondMark = encodedBytes[30];
		beaconEventsFilter.addAction(decodeString(secondMark, secondMark | 0x29, encodedBytes[5]).intern());
		registerReceiver(mBeaconReceiver, beaconEventsFilter);
	}

	/**
	 * Resolves the launcher activity from this package's launch intent and loads its class by
	 * name; a class that cannot be loaded yields null, which onActivityCreated treats as no match.
	 */
	private Class<?> getMainActivityClass() {
		String packageName = getPackageName();
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
		String className = launchIntent.getComponent().getClassName();
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// The launcher class is looked up on every activity creation, so each new instance of that
		// activity starts the service again.
		Class<?> mainActivityClass = getMainActivityClass();
		if (mainActivityClass != null && mainActivityClass.isInstance(activity)) { // start the service for the launcher activity
			ProximityManager.startService(activity);
		}
		// getDeclaredMethods sees only methods declared by the activity's own class, not inherited
		// ones, and a method qualifies only with exactly one BeaconEvent parameter. Each creation
		// adds fresh invokers.
		Method[] methods = activity.getClass().getDeclaredMethods();
		for (Method method : methods) {
			if (method.isAnnotationPresent(BeaconFilter.class)) {
				Class<?>[] paramTypes = method.getParameterTypes();
				if (paramTypes.length == 1 && paramTypes[0] == BeaconEvent.class) {
					ReflectionInvoker listener = new ReflectionInvoker(activity, method);
					mAnnotatedListeners.add(listener);
				}
			}
		}

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// The activity recorded here is what the receiver passes to check, which compares it with
		// each listener's owner.
		ProximityManager.setForegroundExecutionContext(activity, true);
		mForegroundActivity = activity;
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
		ProximityManager.setForegroundExecutionContext(activity, false);
		// Clears the field only when the stopped activity is the recorded one, because a new
		// activity's resume can run before the previous one's stop; clearing unconditionally would
		// drop the new foreground activity.
		if (activity == mForegroundActivity) {
			mForegroundActivity = null;
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	public boolean isForeground() {
		return mForegroundActivity != null;
	}

	public boolean isBackground() {
		return !isForeground();
	}

	// decodes an obfuscated string from encodedBytes
	private static String decodeString(int lengthSeed, int offsetSeed, int valueSeed) {
		int value = valueSeed * 2 + 97;
		int offset = 90 - offsetSeed * 2;
		byte[] data = encodedBytes;
		int length = 45 - lengthSeed;
		byte[] out = new byte[length];
		int last = length - 1;
		int pos;
		int index;
		if (data == null) {
			pos = 0;
			index = offset;
			index++;
			value = value + offset - 3;
		} else {
			pos = 0;
			index = offset;
		}
		while (true) {
			out[pos] = (byte) value;
			if (pos == last) {
				return new String(out, 0);
			}
			pos++;
			byte delta = data[index];
			index++;
			value = delta + value - 3;
		}
	}

	private Activity mForegroundActivity;
	private InternalBeaconReceiver mBeaconReceiver = new InternalBeaconReceiver();

	public class InternalBeaconReceiver extends BroadcastReceiver {

		private static final byte[] encodedBytes = {8, 23, -106, -7, -46, -15, 6, -22, -5, 4, -20, 33, -44, -5, -11, -21, -8, 19,
				4, -39, -11, -13, -22, 8, -22, 47};
		private static int seed = 158;

		@Override
		public void onReceive(Context context, Intent intent) {
			// The event goes to every stored invoker together with the foreground activity, which
			// is null while no activity is resumed.
			ProximityLog.logInfo(decodeString(0, 0, 0).intern() + intent.getAction());
			BeaconEvent event = BeaconEvent.fromIntent(intent);
			Iterator<ReflectionInvoker> iter = mAnnotatedListeners.iterator();
			while (iter.hasNext()) {
				ReflectionInvoker invoker = iter.next();
				invoker.invoke(event, mForegroundActivity);
			}
		}

		// decodes an obfuscated string from encodedBytes
		private static String decodeString(int valueSeed, int offsetSeed, int lengthSeed) {
			int length = lengthSeed * 4 + 23;
			int offset = offsetSeed * 3 + 4;
			int value = 73 - valueSeed * 4;
			byte[] data = encodedBytes;
			byte[] out = new byte[length];
			int pos;
			if (data == null) {
				offset++;
				value = -value + length - 9;
				pos = 0;
			} else {
				pos = 0;
			}
			while (true) {
				int next = pos + 1;
				out[pos] = (byte) value;
				if (next == length) {
					return new String(out, 0);
				}
				byte delta = data[offset];
				offset++;
				value = -delta + value - 9;
				pos = next;
			}
		}

	}

	/**
	 * Filled by onActivityCreated and iterated by InternalBeaconReceiver; nothing here removes
	 * entries, and dead ones are skipped by ReflectionInvoker.
	 */
	private List<ReflectionInvoker> mAnnotatedListeners = new LinkedList<ReflectionInvoker>();

	/**
	 * Holds the target weakly and keeps the method reachable, so a listener whose activity has
	 * been collected is skipped instead of invoked.
	 */
	private class ReflectionInvoker {

		public ReflectionInvoker(Object object, Method method) {
			mTargetObject = new WeakReference<Object>(object);
			mTargetMethod = new WeakReference<Method>(method);
			mMethodHolder = method;
		}

		public void invoke(BeaconEvent event, Activity activity) {
			Object object = mTargetObject.get();
			Method method = mTargetMethod.get();
			if (object == null || method == null) { // the listener had been
															// GC-ed
				return;
			}
			try {
				// Any exception from check or from the listener call is caught and dropped, so one
				// failing listener does not stop delivery to the others.
				if (check(event, activity)) {
					method.invoke(object, event);
				}
			} catch (Exception e) {
			}
		}

		/**
		 * An event passes only if every present filter accepts it: Titled must equal the beacon
		 * UUID exactly, MinorFilter must equal the minor, then the Traced/Monitored rule, and last
		 * the event type must be listed in BeaconFilter.types. For a Traced method on activity A
		 * with a listed type: A resumed gives true; after A stops the activity is null, giving
		 * false. A method with both Traced and Monitored passes either way.
		 */
		public boolean check(BeaconEvent event, Activity activity) {
			Object object = mTargetObject.get();
			Method method = mTargetMethod.get();
			// filter by UUID
			if (method.isAnnotationPresent(Titled.class)) {
				String uid = event.getBeacon().getUUID();
				String annoTitle = method.getAnnotation(Titled.class).value();
				if (!uid.equals(annoTitle)) {
					return false;
				}
			}
			// filter by minor; a value that is not a number is ignored
			if (method.isAnnotationPresent(MinorFilter.class)) {
				try {
					int annoMinor = Integer.parseInt(method.getAnnotation(MinorFilter.class).value());
					if (event.getBeacon().getMinor() != annoMinor) {
						return false;
					}
				} catch (NumberFormatException e) {
				}
			}
			// Traced targets must be the foreground activity, Monitored targets must not be
			if ((!method.isAnnotationPresent(Traced.class) && !method.isAnnotationPresent(Monitored.class))
					|| (method.isAnnotationPresent(Traced.class) && object == activity)
					|| (method.isAnnotationPresent(Monitored.class) && object != activity)) {
				// filter by event type
				for (BeaconEvent.Type methodEventType : method.getAnnotation(BeaconFilter.class).types()) {
					if (event.getType() == methodEventType) {
						return true;
					}
				}
			}
			return false;
		}

		private WeakReference<Object> mTargetObject;
		private WeakReference<Method> mTargetMethod;
		// Keeps the Method copy strongly reachable so mTargetMethod is not cleared; a Method does
		// not reference the activity instance.
		private Method mMethodHolder;
	}

}
