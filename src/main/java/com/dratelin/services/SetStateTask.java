/*
 * Boot step that applies one service state, fixed at construction, and then starts the next step.
 */
package com.dratelin.services;

class SetStateTask extends ProximityService.ServiceBootTask {
	private ProximityService.State state;

	public SetStateTask(ProximityService service, ProximityService.State state) {
		service.super();
		this.state=state;
	}

	@Override
	public void execute(BootContinuation continuation) {
		setState(state);
		continuation.proceed();
	}
}
