/*
 * One row of ConnectionStateMachine's table: when the machine is in the from state and receives
 * the event, it moves to the to state and runs the action. ConnectionStateMachine.handleEvent
 * reads these package-private fields directly.
 */
package com.obretor.push.packet;

final class Transition {
	// fields

	ConnectionState from;

	Event event;

	ConnectionState to;

	Action action;

	// constructor

	/**
	 * Construct a transition that moves from the initial state to the final
	 * state upon the given event and then performs the action.
	 * 
	 * @param machine
	 *            the owning state machine (not stored)
	 * @param initialState
	 *            the state before the transition
	 * @param event
	 *            the event upon which this transition fires
	 * @param finalState
	 *            the state after the transition
	 * @param action
	 *            the delegated acting method
	 */
	public Transition(ConnectionStateMachine machine, ConnectionState initialState,
			Event event, ConnectionState finalState, Action action) {
		// Values are stored as given, so a null action would fail only when handleEvent fires this
		// row.
		this.from = initialState;
		this.event = event;
		this.to = finalState;
		this.action = action;
	}
}
