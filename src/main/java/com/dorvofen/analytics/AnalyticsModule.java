package com.dorvofen.analytics;

import android.content.Context;
import android.location.Location;

import com.dorvofen.core.AnalyticsUtils;
import com.dorvofen.core.CoreModule;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.internal.LocationConnector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Captures analytic events, caches them locally and flushes them to the MaaS
 * server once enough events are cached or the core is initialized.
 *
 */
class AnalyticsModule extends CoreModule {
	
	/**
	 * Reaching this many cached events triggers a flush.
	 */
	private static int mEventThreshold = 25;

	/**
	 * Seconds since the epoch; 0 means no flush yet.
	 */
	static private long mLastFlush;

	/*
	 * Used to keep track of all unfinished timed events, indexed by event name.
	 */
	private static Map<String, AnalyticEvent> mTimedEvents;

	private static AsyncEventOperator mAsyncEventOperator;

	/** Constructor */
	public AnalyticsModule() {
		super("MaaSAnalytics", Config.SDK_VERSION, Config.CORE_REQUIRED_VERSION, Config.ENVIRONMENT);
		// The map is static and created only once, so pending timed events survive new module
		// instances.
		if (mTimedEvents == null) {
			mTimedEvents = new HashMap<String, AnalyticEvent>();
		}
		// Resetting to 0 makes the next flush pass the time check.
		mLastFlush = 0;
	}

	public static void addEventWithParameters(final Context aApplicationContext,
			final String aEventName, final Map<String, String> aParameters, final String namespace) {
		if (aEventName == null) {
			throw new IllegalArgumentException("Event name cannot be null");
		}

		aApplicationContext.getApplicationContext();

		PwLog.d("AnalyticsModule", "Getting location data for analytic event: "
				+ aEventName);
		getAsyncEventOperator().asyncAddEventWithParameters(aApplicationContext, aEventName, aParameters,
				namespace);
	}

	public static void startTimedEventWithParameters(final Context aApplicationContext,
			final String aEventName, final Map<String, String> aParameters, String namespace)
	{
		if (aEventName == null) {
			throw new IllegalArgumentException("Event name cannot be null");
		}

		// Only TimedAnalyticEvent instances go into mTimedEvents, which is why the cast in
		// endTimedEvent holds.
		TimedAnalyticEvent tEvent = new TimedAnalyticEvent(PwAnalyticsModule.getInstance()
				.getCoreSession().getSessionId(aApplicationContext), namespace);
		tEvent.eventName = aEventName;
		tEvent.setParameters(aParameters);
		saveEventTemporarily(tEvent);
	}

	public static void endTimedEvent(Context context, String aEventName, String namespace) {
		if (aEventName == null) {
			throw new IllegalArgumentException("Event name cannot be null");
		}
		// An unknown or already ended name does nothing.
		TimedAnalyticEvent tEvent = (TimedAnalyticEvent) findEventByName(aEventName);
		if (tEvent != null) {
			endTimedEvent(context, tEvent, namespace);
		}
	}

	private static void endTimedEvent(final Context context, final TimedAnalyticEvent aEvent, String namespace) {
		if (aEvent != null) {
			// The namespace given when the event ends replaces the one given when it started.
			aEvent.setNamespace(namespace);
			aEvent.end();

			PwLog.d("AnalyticsModule",
					"Getting location data for analytic event: " + aEvent.eventName);
			// Events shorter than 1 are ended and dropped without being cached.
			if (aEvent.duration() >= 1) {
				getAsyncEventOperator().endTimedEvent(context, aEvent, namespace);
			}
			// Removed whether or not the event was sent, so the same name can be started again.
			removeEventFromTemporarySave(aEvent);
		}
	}

	static AnalyticEvent findEventByName(String aEventName) {
		return mTimedEvents.get(aEventName);
	}

	private static void saveEventTemporarily(AnalyticEvent aEvent) {
		mTimedEvents.put(aEvent.eventName, aEvent);
	}

	private static void removeEventFromTemporarySave(AnalyticEvent aEvent) {
		mTimedEvents.remove(aEvent.eventName);
	}

	/**
	 * Send all pending analytic events to the MaaS server.
	 * 
	 * @param aContext
	 *            context used to access the cache
	 */
	private static synchronized void flush(Context aContext) {
		long tTime = System.currentTimeMillis() / 1000;
		AnalyticsCache tCache = AnalyticsFactory.getInstance().getAnalyticsCache();
		// Runs if more than 60 seconds have passed or the cache is not empty. Example: with the
		// last flush at 1000 and an empty cache, it skips at 1030 and sends an empty list at 1061.
		if (tTime - mLastFlush > 60 || tCache.getCacheSize(aContext) > 0) {
			PwLog.d("AnalyticsModule",
					"Flushing cached analytic events to the MaaS server");
			ArrayList<AnalyticEvent> tEvents = tCache.getAllEvents(aContext);
			AnalyticsUtils.addEvents(aContext, tEvents);
			mLastFlush = tTime;
			// The cache is cleared only after its events have been handed to AnalyticsUtils.
			tCache.removeAllEvents(aContext);
		}
	}

	/**
	 * Adds the event to the cache and flushes once the threshold is reached.
	 * 
	 * @param aContext
	 *            context used to access the cache
	 * @param aEvent
	 *            the event to cache
	 */
	private static synchronized void cacheEvent(Context aContext, AnalyticEvent aEvent) {
		AnalyticsCache tCache = AnalyticsFactory.getInstance().getAnalyticsCache();
		tCache.addEvent(aContext, aEvent);
		// Each flush clears the cache, so a flush follows about every 25 cached events.
		if (tCache.getCacheSize(aContext) >= mEventThreshold) {
			flush(aContext);
		}
	}

	@Override
	protected void onCoreInitialized(Context applicationContext, boolean startedCore, boolean update) {
		super.onCoreInitialized(applicationContext, startedCore, update);

		// Sends any events cached before the core finished initializing.
		flush(applicationContext);
	}

	interface AsyncEventOperator {
		void asyncAddEventWithParameters(final Context aApplicationContext, final String aEventName,
				final Map<String, String> aParameters, final String namespace);

		void endTimedEvent(final Context context, final TimedAnalyticEvent aEvent, String namespace);
	}

	static AsyncEventOperator asyncEventOperatorImp = new AsyncEventOperator() {

		/**
		 * Add an analytic event with the given parameters once a location
		 * is available.
		 * 
		 * @param context
		 *            the context to get the location service
		 *            with.
		 * @param eventName
		 *            the name of the event to be generated.
		 * @param parameters
		 *            Map containing event specific key-value pairs to be shipped to
		 *            the MaaS server.
		 */
		@Override
		public void asyncAddEventWithParameters(final Context context, final String eventName,
				final Map<String, String> parameters, final String namespace) {

			// The event, its session id and its body are all created in the callback, with
			// whatever location arrives, which may be null.
			LocationConnector.getBestLocation(context, new LocationConnector.OnLocationReceivedListener() {

				@Override
				public void onLocationReceived(Location location) {
					PwLog.d("AnalyticsModule", "Preparing analytic event '"
							+ eventName
							+ (location == null ? "' with no location data." : " with location data."));

					AnalyticEvent tEvent = new AnalyticEvent(PwAnalyticsModule.getInstance()
							.getCoreSession().getSessionId(context), namespace);
					tEvent.eventName = eventName;
					tEvent.setParameters(parameters);

					tEvent.setBody(tEvent.buildBody(context, location));
					cacheEvent(context, tEvent);
				}
			});
		}

		/**
		 * Builds the body of an ended timed event once a location is
		 * available and caches it.
		 * 
		 * @param context
		 *            the context to get the location service with
		 * @param timedEvent
		 *            the ended timed event
		 */
		@Override
		public void endTimedEvent(final Context context, final TimedAnalyticEvent timedEvent,
				String namespace) {

			// These checks run only when assertions are enabled; the caller already requires a
			// duration of at least 1.
			assert (timedEvent != null);
			assert (timedEvent.duration() >= 1);

			LocationConnector.getBestLocation(context, new LocationConnector.OnLocationReceivedListener() {

				@Override
				public void onLocationReceived(Location location) {
					PwLog.d("AnalyticsModule", "Preparing analytic event '"
							+ timedEvent.eventName
							+ (location == null ? "' with no location data." : " with location data."));

					timedEvent.setBody(timedEvent.buildBody(context, location));

					cacheEvent(context, timedEvent);

				}

			});

		}
	};

	/**
	 * The first call fixes the operator to the current value of asyncEventOperatorImp; reassigning
	 * that field later has no effect.
	 */
	static AsyncEventOperator getAsyncEventOperator() {
		if (mAsyncEventOperator == null) {
			mAsyncEventOperator = asyncEventOperatorImp;
		}
		return mAsyncEventOperator;
	}
}
