/*
 * Callback that ConnectionStateMachine.handleEvent runs after it has already moved to a
 * transition's target state.
 */
package com.obretor.push.packet;

interface Action {
	/**
	 * Perform an action for an Event.
	 * 
	 * This method is designed as a call back method to perform one action during
	 * state transition.
	 */
	void perform(Object data);
}
