/*
 * Combines filters by logical OR, asking them in the order the Builder added them and accepting at
 * the first that accepts. The Builder holds the queue only for TimeoutFilter, which registers its
 * listener on that queue when addTimeoutFilter is called, not at build().
 */
package com.dratelin.queue;

import com.dratelin.queue.FilteredQueue.Filter2;

import java.util.LinkedList;
import java.util.List;

/**
 * @hide
 */
public class AnyOfFilter<T> implements Filter2<T> {
	
	public static class Builder<T> {
		
		private FilteredQueue<T> queue;
		private List<Filter2<T>> filters;
		
		public Builder(FilteredQueue<T> queue) {
			filters = new LinkedList<Filter2<T>>();
			this.queue = queue;
		}
		
		public Builder<T> addSizeFilter(int limit) {
			filters.add(new SizeLimitFilter<T>(limit));
			return this;
		}
		
		public Builder<T> addAlwaysFilter() {
			filters.add(new AlwaysFilter<T>());
			return this;
		}
		
		public Builder<T> addEqualsFilter(Object obj) {
			filters.add(new EqualsFilter<T>(obj));
			return this;
		}
		
		public Builder<T> addTimeoutFilter(long timeoutMs) {
			filters.add(new TimeoutFilter<T>(queue, timeoutMs));
			return this;
		}
		
		public Builder<T> addFilter(Filter2<T> filter) {
			filters.add(filter);
			return this;
		}
		
		public AnyOfFilter<T> build() {
			return new AnyOfFilter<T>(this);
		}
	}
	
	private List<Filter2<T>> filters;
	
	/**
	 * The built filter keeps the builder's own list, so filters added to the builder afterwards
	 * are consulted too.
	 */
	public AnyOfFilter(Builder<T> builder) {
		this.filters = builder.filters;
	}

	@Override
	public boolean accept(FilteredQueue<T> queue, T object) {
		for (Filter2<T> filter : filters) {
			if (filter.accept(queue, object)) {
				return true;
			}
		}
		// With no filters, or none accepting, the element is rejected.
		return false;
	}

}
