package com.dorvofen.alerts;

import android.app.IntentService;

/**
 * Abstract IntentService for alerts. Extend and implement this IntentService
 * to handle the alerts you need.
 */
public abstract class PwAlertsIntentService extends IntentService {
	private static final String TAG = PwAlertsIntentService.class
			.getSimpleName();

	protected PwAlertsIntentService() {
		// IntentService uses this name for its worker thread.
		super("PwAlertsIntentService");
	}
}
