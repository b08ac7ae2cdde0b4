/*
 * Queue of Expirable elements that drops each one on the first sweep after isExpired reports true.
 * Adding to an empty queue starts an ExpiryChecker thread that sweeps every 500 ms and removes
 * expired elements through the observing iterator, so listeners hear of each removal. When any
 * removal leaves the queue empty, the listener interrupts the thread and clears the checker field
 * it shares with the sweep. The filter given to the constructor still decides flush requests as in
 * FilteredQueue.
 */
package com.dratelin.queue;

import com.dratelin.ProximityLog;

import java.util.Iterator;
import java.util.Queue;

/**
 * @hide
 */
public class ExpiringQueue<T extends ExpiringQueue.Expirable> extends FilteredQueue<T> {
	
	public static final long serialVersionUID = 596529251422650161L;
	
	public interface Expirable {
		boolean isExpired();
	}
	
	private class ExpiryChecker extends Thread {
		
		private static final int INTERVAL_MS = 500;
		
		private static final byte[] encoded = { 45, 12, 25, 21, 51, -11, -4, 19, -9, 8, 1, -11, 3, 12, -5, -67, 83, 6, -14, 18, -14, -67, 86, -9, 6, -6, 12, 8, 1, -82, 84, -11, 14, 6, -14, 16, 3, -82, 85, 3, 0, -15, 21, -13, 4, 20, -87, 86, -10, 12, -11, -2, 5 };
		private static int seed = 140;
		
		public ExpiryChecker() {
			super(decode(encoded[40],encoded[40],encoded[40]).intern());
		}
		
		@Override
		public void run() {
			while (!isInterrupted()) {
				try {
					// Uses the overriding iterator, whose remove notifies listeners; when the
					// sweep removes the last element, stopChecker runs on this same thread and
					// interrupts it, so the next sleep throws and the loop ends.
					Iterator<T> iterator = iterator();
					while (iterator.hasNext()) {
						T expirable = iterator.next();
						if (expirable.isExpired()) {
							iterator.remove();
						}
					}
					Thread.sleep(INTERVAL_MS);
				} catch (InterruptedException e) {
					// Catching InterruptedException clears the interrupt flag; setting it again
					// lets the while condition end the loop.
					interrupt();
				}
			}
		}
		
		private static java.lang.String decode(int i,int j,int k){int l = 69-i*3;byte[] decoded=encoded;int dex =(j*4)+4;byte[] retValue=new byte[50-k*4];int maxDex=retValue.length-1;int dex2=0;if(decoded==null){l=maxDex+(dex++)-2;}for(;;){retValue[dex2]=(byte)l;if(dex2==maxDex){break;}l+=(decoded[dex++])-2;dex2++;}return new java.lang.String(retValue,0);}
	}

	private Thread checker;

	public ExpiringQueue(Filter2<T> filter) {
		super(filter);
		// Registered after FilteredQueue's own listener, so on each add the flush filter is
		// checked before the checker may start.
		addListener(new FilteredQueue.Listener<T>() {

			private static final byte[] encoded = { 115, 121, -109, -95, 33, -19, 19, -1, -83, 81, 4, -16, 16, -16, -69, 79, -1, -28, 19, 8, 2, 7, -17, -43, 33, -19, 19, -1, -83, 81, 4, -16, 16, -16, -69, 79, -1, -45, 35, 0, -42, 33, -19, 19, -1, -83, 81, 4, -16, 16, -16, -69, 69, 17, -13, -6, 17, -11, 6, -1, -78, 84, -12, 10, -13, -4, 3, -68, 83, 1, -19, 17, 2, -15, -1, -54, 33, -19, 19, -1, -83, 81, 4, -16, 16, -16, -69, 69, 17, -13, -6, 17, -11, 6, -1, -78, 84, -12, 10, -13, -4, 3, -68, 83, 1, -5, 1, 0, -11, -1, -54 };
			private static int seed = 35;

			@Override
			public void onRemove(Queue<T> queue, T object) {
				stopChecker(queue, object);
			}

			@Override
			public void onAdd(Queue<T> queue, T object) {
				startChecker(queue, object);
			}
			
			public void startChecker(Queue<T> queue, T object) {
				ProximityLog.logDebug(decode(encoded[39],encoded[58],52).intern()+object.toString());
				// Only the first element into an empty queue starts a sweep, also when addAll
				// brings several at once.
				if (checker == null) {
					checker = new ExpiryChecker();
					checker.start();
					ProximityLog.logDebug(decode(encoded[39],encoded[39],seed).intern());
				}
			}
			
			public void stopChecker(Queue<T> queue, T object) {
				ProximityLog.logDebug(decode(encoded[39],-encoded[105],72).intern()+object.toString());
				// Only a removal that empties the queue stops the sweep; the next add then starts
				// a fresh thread.
				if (queue.size() == 0) {
					checker.interrupt();
					checker = null;
					ProximityLog.logDebug(decode(encoded[39],encoded[39],encoded[39]).intern());
				}
			}
			
			private static java.lang.String decode(int i,int j,int k){int l=(i*4)+83;byte[] decoded=encoded;int dex=75-k;byte[] retValue=new byte[36-j*3];int maxDex=retValue.length-1;int dex2=0;if(decoded==null){l+=maxDex;}for(;;){dex++;retValue[dex2]=(byte)l;if(dex2==maxDex){break;}dex2++;l+=decoded[dex];}return new java.lang.String(retValue,0);}
	
		});
	}
	
	public ExpiringQueue() {
		this(new AlwaysFilter<T>());
	}
}
