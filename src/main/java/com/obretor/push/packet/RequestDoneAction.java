/*
 * Action that forwards the transition's data to the listener's onRequestDone when a request or
 * response exchange finishes.
 */
package com.obretor.push.packet;

final class RequestDoneAction implements Action {

	private ConnectionStateMachine machine;

	RequestDoneAction(ConnectionStateMachine machine) {
		this.machine = machine;
	}

	@Override
	public final void perform(Object data) {
		machine.listener.onRequestDone(data);
	}

}
