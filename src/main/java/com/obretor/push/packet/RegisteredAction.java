/*
 * Action that signals a completed registration through onRegistered and ignores its data argument.
 */
package com.obretor.push.packet;

final class RegisteredAction implements Action {

	private ConnectionStateMachine machine;

	RegisteredAction(ConnectionStateMachine machine) {
		this.machine = machine;
	}

	@Override
	public final void perform(Object data) {
		machine.listener.onRegistered();
	}

}
