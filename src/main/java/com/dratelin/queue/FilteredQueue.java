/*
 * Queue that asks its single FlushListener to flush whenever its Filter2 accepts a just-added
 * element. The check runs in the first registered listener, so it sees the queue with the element
 * already inserted and runs before any listener added later.
 */
package com.dratelin.queue;

import java.util.Queue;

/**
 * @hide
 */
public class FilteredQueue<T> extends ObservableQueue<T> {

	/**
	 * @hide
	 */
	public static interface Filter2<T> {
		boolean accept(FilteredQueue<T> queue, T object);
	}
	
	/**
	 * @hide
	 */
	public static interface FlushListener {
		void onFlushRequest();
	}

	public static final long serialVersionUID = -7219290776066653854L;
	
	private Filter2<T> filter;
	private FlushListener flushListener;

	
	public FilteredQueue(Filter2<T> filter) {
		super();
		addListener(new Listener<T>() {

			@Override
			public void onRemove(Queue<T> queue, T object) {
				//no-op
			}

			@Override
			public void onAdd(Queue<T> queue, T object) {
				// Reads the field at each add, so a setFilter call applies to later adds.
				if (FilteredQueue.this.filter.accept(FilteredQueue.this, object)) {
					if (flushListener != null) {
						flushListener.onFlushRequest();
					}
				}
			}
		});
		this.filter = filter;
	}
	
	public FilteredQueue() {
		this(new AlwaysFilter<T>());
	}
	
	public void setFilter(Filter2<T> filter) {
		this.filter = filter;
	}
	
	public FlushListener getFlushListener() {
		return flushListener;
	}
	
	/**
	 * Unlike the inherited addListener, this overload replaces the one flush listener instead of
	 * appending to a list.
	 */
	public void addListener(FlushListener flushListener) {
		this.flushListener = flushListener;
	}
}
