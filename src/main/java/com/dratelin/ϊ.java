package com.dratelin;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.ForwardingLoadingCache;

import java.util.concurrent.TimeUnit;

/**
 * Makes the cache of the answers of the remote API, reached by reflection. An entry is loaded by
 * the call that asks for it (get with a loader) and is evicted after the configured time.
 */
public class ϊ {

	public static ForwardingLoadingCache.SimpleForwardingLoadingCache<Object, Object> Ɩ() {
		int evictionTime = ProximityManager.getSettings() != null
				? ProximityManager.getSettings().getCacheEvictionTime() : 15 * 1000;
		return new ForwardingLoadingCache.SimpleForwardingLoadingCache<Object, Object>(
				CacheBuilder.newBuilder().expireAfterWrite(evictionTime, TimeUnit.MILLISECONDS)
						.build(new CacheLoader<Object, Object>() {
							@Override
							public Object load(Object key) {
								throw new UnsupportedOperationException("No loader for " + key);
							}
						})) {
		};
	}
}
