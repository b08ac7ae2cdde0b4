package com.dratelin.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.dratelin.ProximityLog;
import com.dratelin.ProximityManager;
import com.dratelin.model.stats.TrackingEvent;
import com.dratelin.network.MobiquityApi;
import com.dratelin.queue.FilteredQueue;
import com.dratelin.queue.ListenerTask;
import com.dratelin.queue.ListenerTaskQueue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The proximity service. Its first start boots the SDK (settings, components, remote API, regions,
 * scanner, binding) off the main thread; a start once it operates restarts the scanner and binds
 * again. Tracking events wait in the stats queue until the remote API takes them.
 */
public class ProximityService extends Service {

	public enum State {
		BOOTING, RANGING, MONITORING, STOPPED, UNAVAILABLE_BLUETOOTH, SSLERROR, MISCONFIGURED, UNAVAILABLE_BACKEND,
		UNAUTHORIZED, DESTROYED;

		/**
		 * Local broadcast sent on each change of state, with the new and the previous state.
		 */
		public static final String ACTION_STATE_CHANGED = "com.dratelin.action.STATE_CHANGED";
		private static final String EXTRA_CURRENT_STATE = "com.dratelin.extras.state.current";
		private static final String EXTRA_PREVIOUS_STATE = "com.dratelin.extras.state.previous";

		public static State currentStateFromIntent(Intent intent) {
			return (State) intent.getSerializableExtra(EXTRA_CURRENT_STATE);
		}

		public static State previousStateFromIntent(Intent intent) {
			return (State) intent.getSerializableExtra(EXTRA_PREVIOUS_STATE);
		}
	}

	private static volatile ProximityService sRunning;
	private static volatile State sState = State.STOPPED;

	private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
	private final FilteredQueue<ListenerTask> mStatsQueue = new FilteredQueue<>();
	private volatile MobiquityApi mRemoteApi;

	/**
	 * The service while it is created, else null.
	 */
	public static ProximityService getRunningService() {
		return sRunning;
	}

	/**
	 * The state of the service; after it is destroyed, its final state.
	 */
	public static State getCurrentState() {
		return sState;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sRunning = this;
		// Each queued event asks for a flush, so events go out as soon as the remote API is there.
		mStatsQueue.addListener(new FilteredQueue.FlushListener() {
			@Override
			public void onFlushRequest() {
				flushStatsQueue();
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (sState != State.BOOTING) {
			BootSequence sequence;
			if (sState == State.RANGING || sState == State.MONITORING) {
				sequence = BootSequence.create(this);
			} else {
				sequence = BootSequence.createFull(this);
				sequence.addTask(new InitScannerTask(this));
			}
			sequence.runTasks();
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new Binder();
	}

	/**
	 * An operating or booting service ends DESTROYED; a state set before (as by
	 * ProximityManager.stopServiceWithFinalState) stays as its final state.
	 */
	@Override
	public void onDestroy() {
		ProximityManager manager = ProximityManager.getInstance();
		if (manager != null) {
			manager.cleanUp(this);
		}
		if (sState == State.BOOTING || sState == State.RANGING || sState == State.MONITORING) {
			setState(State.DESTROYED);
		}
		sRunning = null;
		mWorker.shutdown();
		super.onDestroy();
	}

	public void setState(State state) {
		State previous = sState;
		sState = state;
		ProximityLog.logInfo("Proximity service state: " + previous + " -> " + state);
		Intent intent = new Intent(State.ACTION_STATE_CHANGED);
		intent.putExtra(State.EXTRA_CURRENT_STATE, state);
		intent.putExtra(State.EXTRA_PREVIOUS_STATE, previous);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	public MobiquityApi getRemoteApi() {
		return mRemoteApi;
	}

	/**
	 * Queues the event; it is sent at the next flush that reaches the remote API.
	 */
	public void sendEvent(final TrackingEvent event) {
		mStatsQueue.add(new ListenerTask() {
			@Override
			public void run() {
				MobiquityApi api = mRemoteApi;
				if (api == null) {
					onError();
					return;
				}
				try {
					api.postEvent(event);
					onSuccess();
				} catch (RuntimeException e) {
					ProximityLog.logWarning("Tracking event not sent: " + e);
					onError();
				}
			}
		});
	}

	/**
	 * Sends the queued events in order, off the main thread, until one fails.
	 */
	public void flushStatsQueue() {
		if (!mWorker.isShutdown()) {
			mWorker.execute(new Runnable() {
				@Override
				public void run() {
					new ListenerTaskQueue(mStatsQueue).run();
				}
			});
		}
	}

	/**
	 * A step of a boot sequence. It runs on the service's worker thread, since steps block on the
	 * network and on Play services.
	 */
	public abstract class ServiceBootTask {

		public abstract void execute(BootContinuation continuation);

		public void post(final BootContinuation continuation) {
			if (mWorker.isShutdown()) {
				return;
			}
			mWorker.execute(new Runnable() {
				@Override
				public void run() {
					try {
						execute(continuation);
					} catch (MisconfigurationException e) {
						ProximityLog.logError(e.getMessage());
						error(State.MISCONFIGURED);
					}
				}
			});
		}

		public ProximityService getService() {
			return ProximityService.this;
		}

		public Intent getServiceIntent() {
			return new Intent(ProximityService.this, ProximityService.class);
		}

		public void error(State state) {
			ProximityLog.logError("Proximity service boot: " + state);
			setState(state);
		}

		public void setState(State state) {
			ProximityService.this.setState(state);
		}

		public MobiquityApi getRemoteApi() {
			return mRemoteApi;
		}

		public void setRemoteApi(MobiquityApi remoteApi) {
			mRemoteApi = remoteApi;
		}
	}
}
