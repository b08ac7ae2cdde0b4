/*
 * Accepts nothing, so a FilteredQueue using it never requests a flush on add.
 */
package com.dratelin.queue;

import com.dratelin.queue.FilteredQueue.Filter2;

/**
 * @hide
 */
public class RejectAllFilter<T> implements Filter2<T> {

	@Override
	public boolean accept(FilteredQueue<T> queue, T object) {
		return false;
	}

}
