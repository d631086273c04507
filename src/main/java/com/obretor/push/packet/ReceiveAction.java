/*
 * Action that forwards the transition's data to the listener's onReceive.
 */
package com.obretor.push.packet;

final class ReceiveAction implements Action {

	private ConnectionStateMachine machine;

	ReceiveAction(ConnectionStateMachine machine) {
		this.machine = machine;
	}

	@Override
	public final void perform(Object data) {
		machine.listener.onReceive(data);
	}
}
