/*
 * Never accepts on add but flushes after inactivity: its listener records the time of each add and
 * starts a TimeoutChecker thread when none runs. That thread polls every 50 ms and calls the
 * queue's flush listener whenever more than timeoutMs has passed since the last add, again on
 * every poll, until the queue empties and the listener interrupts it.
 */
package com.dratelin.queue;

import com.dratelin.queue.FilteredQueue.Filter2;
import com.dratelin.queue.ObservableQueue.Listener;

import java.util.Queue;

/**
 * @hide
 */
public class TimeoutFilter<T> implements Filter2<T> {
	
	private class TimeoutChecker extends Thread {
		
		private static final int INTERVAL_MS = 50;
		
		private static final byte[] encoded = { 58, -41, -1, -23, -40, -11, 0, 9, 5, -3, -12, 5, 67, -83, -6, 14, -18, 14, 67, -86, 9, -6, 6, -12, -8, -1, 82, -84, 11, -14, -6, 14, -16, -3, 82, -85, -3, 0, 15, -21, 13, -4, -20, 87, -86, 10, -12, 11, 2, -5 };
		private static int seed = 25;
		
		public TimeoutChecker() {
			super(decode(encoded[2],encoded[6],encoded[6]).intern());
		}
		
		@Override
		public void run() {
			while (!isInterrupted()) {
				try {
					// With timeoutMs 1000 and the last add at time t, the first flush request
					// comes on a poll after t+1000, at most about 50 ms later.
					if ((System.currentTimeMillis() - lastAccess) > timeoutMs) {
						queue.getFlushListener().onFlushRequest();
					}
					Thread.sleep(INTERVAL_MS);
				} catch (InterruptedException e) {
					// Resets the flag cleared by the interrupted sleep so the loop condition ends
					// the thread.
					interrupt();
				}
			}
		}
		
		private static java.lang.String decode(int i,int j,int k){int dex =-1;int max=i+4;int dex2 =(j*2)+47;int l = 70-k*3;byte[] decoded=encoded;byte[] retValue=new byte[dex2];dex2+=dex;if(decoded==null){l=-max+l-2;}for(;;){retValue[++dex]=(byte)l;if(dex==dex2){break;}l=-(decoded[++max])+l-2;}return new java.lang.String(retValue,0);}
	}
	
	private long timeoutMs = -1;
	private FilteredQueue<T> queue;
	/**
	 * Volatile because the adding thread writes it while the checker thread reads it.
	 */
	private volatile long lastAccess;
	private Thread checker;
	
	public TimeoutFilter(FilteredQueue<T> queue, long timeoutMs) {
		this.queue = queue;
		this.timeoutMs = timeoutMs;
		queue.addListener(new Listener<T>() {

			@Override
			public synchronized void onRemove(Queue<T> queue, T object) {
				if (queue.size() == 0) {
					checker.interrupt();
					checker = null;
				}
			}

			@Override
			public synchronized void onAdd(Queue<T> queue, T object) {
				lastAccess = System.currentTimeMillis();
				if (checker == null) {
					checker = new TimeoutChecker();
					checker.start();
				}
			}
			
		});
	}
	
	public TimeoutFilter(FilteredQueue<T> queue) {
		this(queue, 1000);
	}
	
	@Override
	public boolean accept(FilteredQueue<T> queue, T object) {
		return false;
	}

}
