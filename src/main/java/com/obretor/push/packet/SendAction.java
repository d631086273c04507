/*
 * Action that forwards the transition's data to the listener's onSend.
 */
package com.obretor.push.packet;

final class SendAction implements Action {

	private ConnectionStateMachine machine;

	SendAction(ConnectionStateMachine machine) {
		this.machine = machine;
	}

	@Override
	public final void perform(Object data) {
		machine.listener.onSend(data);
	}
}
