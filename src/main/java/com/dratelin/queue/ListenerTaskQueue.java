/*
 * Runs queued ListenerTasks from the head one at a time: nextTask only peeks, and a task leaves
 * the queue when it reports onSuccess during its run. An onError sets failed, which is never
 * reset, so draining stops and the failed task stays at the head.
 */
package com.dratelin.queue;

import com.dratelin.On;

import java.util.Queue;

/**
 * @hide
 */
public class ListenerTaskQueue extends QueueDrainer<ListenerTask> {

	private boolean failed = false;
	
	public ListenerTaskQueue(Queue<ListenerTask> tasks) {
		super(tasks);
	}
	
	@Override
	public void runTask(ListenerTask task) {
		runListenerTask(task);
	}
	
	public void runListenerTask(ListenerTask task) {

		task.run(new On.BinaryResolution() {
			
			@Override
			public void onSuccess() {
				((Queue<ListenerTask>) getTasks()).remove();
			}
			
			@Override
			public void onError() {
				failed = true;
			}
		});
	}

	@Override
	protected ListenerTask nextTask() {
		return peekTask();
	}
	
	protected ListenerTask peekTask() {
		return ((Queue<ListenerTask>) getTasks()).peek();
	}
	
	@Override
	protected boolean hasMoreTasks() {
		return getTasks().size() > 0 && !failed;
	}
}
