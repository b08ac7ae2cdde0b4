/*
 * Runnable task that forwards its onSuccess and onError to the listener passed to run(listener);
 * that listener is set only while run() executes, so both callbacks must come during run().
 */
package com.dratelin.queue;

import com.dratelin.On;

/**
 * @hide
 */
public abstract class ListenerTask extends On.BinaryResolution implements Runnable {
	
	private On.BinaryResolution mListener;
	
	protected On.BinaryResolution getListener() {
		return mListener;
	}
	
	public void run(On.BinaryResolution listener) {
		mListener = listener;
		run();
		mListener = null;
	}
	
	@Override
	public void onSuccess() {
		getListener().onSuccess();
	}
	
	@Override
	public void onError() {
		getListener().onError();
	}

	@Override
	public abstract void run();

}
