/*
 * Runs each task in the collection's iteration order without removing it; the iterator is made
 * once, so a second run finds nothing left.
 */
package com.dratelin.queue;

import java.util.Collection;
import java.util.Iterator;

/**
 * @hide
 */
public class IteratorDrainer<T extends Runnable> extends QueueDrainer<T> {

	private Iterator<T> iterator;
	
	public IteratorDrainer(Collection<T> tasks) {
		super(tasks);
		iterator = getTasks().iterator();
	}

	@Override
	protected T nextTask() {
		return iterator.next();
	}

	@Override
	protected boolean hasMoreTasks() {
		return iterator.hasNext();
	}

}
