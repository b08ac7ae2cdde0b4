/*
 * Holds a single service state, set once in the constructor with no setter.
 */
package com.dratelin.services;

public class StateHolder {
	private ProximityService.State state;

	public StateHolder(ProximityService.State state) {
		this.state=state;
	}

	public ProximityService.State getState() {
		return state;
	}
}
