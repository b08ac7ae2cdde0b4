/*
 * Accepts once the queue holds at least limit elements; with limit 3 the third add, counted after
 * insertion, requests a flush.
 */
package com.dratelin.queue;

import com.dratelin.queue.FilteredQueue.Filter2;

/**
 * @hide
 */
public class SizeLimitFilter<T> implements Filter2<T> {
	
	private int limit;
	
	public SizeLimitFilter(int limit) {
		this.limit = limit;
	}
	
	@Override
	public boolean accept(FilteredQueue<T> queue, T object) {
		return queue.size() >= limit;
	}

}
