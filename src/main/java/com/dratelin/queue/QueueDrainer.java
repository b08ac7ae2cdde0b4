/*
 * Runs tasks until hasMoreTasks returns false, taking each from nextTask; subclasses decide
 * whether taking a task removes it and may override runTask to change how it runs.
 */
package com.dratelin.queue;

import java.util.Collection;

/**
 * @hide
 */
public abstract class QueueDrainer<T extends Runnable> implements Runnable {

	private Collection<T> tasks;
	
	public QueueDrainer(Collection<T> tasks) {
		this.tasks = tasks;
	}
	
	protected Collection<T> getTasks() {
		return tasks;
	}
	
	protected void runTask(T t) {
		t.run();
	}
	
	protected abstract T nextTask();

	protected abstract boolean hasMoreTasks();
	
	@Override
	public final void run() {
		while (hasMoreTasks()) {
			runTask(nextTask());
		}
	}

}
