/*
 * Concurrent queue that tells registered listeners about each element added through offer or
 * addAll and each element removed through poll, remove(Object) or its iterator. Listeners are
 * called in registration order on the calling thread, after the change is made.
 */
package com.dratelin.queue;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * @hide
 */
public class ObservableQueue<T> extends ConcurrentLinkedQueue<T> {

	public static final long serialVersionUID = 666122960205039902L;

	/**
	 * @hide
	 */
	public static interface Listener<T> {
		void onRemove(Queue<T> queue, T object);
		void onAdd(final Queue<T> queue, T object);
	}

	public ObservableQueue() {
		super();
	}
	
	public ObservableQueue(Collection<? extends T> collection) {
		super(collection);
	}
	
	/**
	 * Notification order follows this list; FilteredQueue relies on registering its filter
	 * listener first.
	 */
	protected List<Listener<T>> listeners = new LinkedList<Listener<T>>();
	
	private void notifyAdded(T object) {
		for (Listener<T> listener : listeners) {
			listener.onAdd(this, object);
		}
	}
	
	private void notifyRemoved(T object) {
		for (Listener<T> listener : listeners) {
			listener.onRemove(this, object);
		}
	}
	
	@Override
	public boolean addAll(Collection<? extends T> collection) {
		boolean result = super.addAll(collection);
		if (result) {
			// Notifications start only after every element is inserted, so each listener sees the
			// final size: adding 3 elements to an empty queue gives three onAdd calls that each
			// see size 3.
			for (T object : collection) {
				notifyAdded(object);
			}
		}
		return result;
	}

	@Override
	public boolean remove(Object object) {
		boolean result = super.remove(object);
		if (result) {
			// Reports the argument passed in, which equals the removed element but may be a
			// different instance.
			notifyRemoved((T) object);
		}
		return result;
	}
	
	@Override
	public boolean offer(T object) {
		boolean result = super.offer(object);
		if (result) {
			notifyAdded(object);
		}
		return result;
	}
	
	/**
	 * Throws NoSuchElementException on an empty queue. The inherited remove() takes the element
	 * through poll(), which already notifies the listeners.
	 */
	@Override
	public T remove() {
		return super.remove();
	}
	
	@Override
	public T poll() {
		final T object = super.poll();
		if (object != null) {
			notifyRemoved(object);
		}
		return object;
	}
	
	@Override
	public Iterator<T> iterator() {
		final Iterator<T> iterator = super.iterator();
		return new Iterator<T>() {

			// Remembers the element returned by next so remove can report it after the underlying
			// iterator deletes it.
			T lastItem;
			
			@Override
			public boolean hasNext() {
				return iterator.hasNext();
			}

			@Override
			public T next() {
				lastItem = iterator.next();
				return lastItem;
			}

			@Override
			public void remove() {
				iterator.remove();
				notifyRemoved(lastItem);
			}
			
		};
	}
	
	public void addListener(Listener<T> listener) {
		this.listeners.add(listener);
	}
	
	public boolean removeListener(Listener<T> listener) {
		return this.listeners.remove(listener);
	}

	public void clearListeners() {
		listeners.clear();
	}

}
