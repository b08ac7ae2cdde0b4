/*
 * Accepts an added element when its equals method reports it equal to the value given at
 * construction.
 */
package com.dratelin.queue;

import com.dratelin.queue.FilteredQueue.Filter2;

/**
 * @hide
 */
public class EqualsFilter<T> implements Filter2<T> {

	private Object value;
	
	public EqualsFilter(Object value) {
		this.value = value;
	}
	
	@Override
	public boolean accept(FilteredQueue<T> queue, T object) {
		return object.equals(value);
	}

}
