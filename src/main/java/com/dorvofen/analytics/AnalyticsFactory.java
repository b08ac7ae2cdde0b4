/*
 * Lazily creates a single factory and, on the first getAnalyticsCache call, one AnalyticsProvider
 * that later calls keep returning as the shared cache.
 */
package com.dorvofen.analytics;

/**
 * Provides the shared cache for analytic events.
 */
class AnalyticsFactory {
	private static AnalyticsFactory mInstance;

	private AnalyticsCache mAnalyticsCache;

	private boolean mEnableTest = false;

	private AnalyticsFactory() {
	}

	public static AnalyticsFactory getInstance() {
		if (mInstance == null) {
			mInstance = new AnalyticsFactory();
		}
		return mInstance;
	}

	public AnalyticsCache getAnalyticsCache() {
		if (mAnalyticsCache == null) {
			mAnalyticsCache = new AnalyticsProvider();
		}
		return mAnalyticsCache;
	}
}
