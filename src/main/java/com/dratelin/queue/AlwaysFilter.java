/*
 * Accepts every element, so a FilteredQueue using it asks its flush listener to flush on each add.
 */
package com.dratelin.queue;

import com.dratelin.queue.FilteredQueue.Filter2;

/**
 * @hide
 */
public class AlwaysFilter<T> implements Filter2<T> {

	@Override
	public boolean accept(FilteredQueue<T> queue, T object) {
		return true;
	}

}
