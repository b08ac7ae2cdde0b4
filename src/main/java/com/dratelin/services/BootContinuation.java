/*
 * Callback handed to every boot step: it keeps the owning sequence and an untyped result slot, and
 * BootSequence.runTasks supplies proceed() to start the next step.
 */
package com.dratelin.services;

public abstract class BootContinuation {
	private BootSequence sequence;
	private Object result;

	public BootContinuation(BootSequence sequence) {
		this.sequence=sequence;
	}

	public BootSequence getSequence() {
		return sequence;
	}

	public void setResult(Object result) {
		this.result=result;
	}

	public Object getResult() {
		return result;
	}

	public abstract void proceed();
}
