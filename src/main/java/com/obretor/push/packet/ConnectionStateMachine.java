/*
 * Table-driven state machine for one push connection. The constructor registers every allowed
 * (state, event) to state move, each paired with an Action. handleEvent finds the row for the
 * current state and incoming event, switches state, then runs that action, which forwards the data
 * to the ConnectionListener. An event with no matching row is ignored and leaves the state
 * unchanged.
 */
package com.obretor.push.packet;

import java.util.Vector;

import com.obretor.message.PushUtil;

public final class ConnectionStateMachine {

	/**
	 * The listener to handle actions.
	 */
	ConnectionListener listener;

	/**
	 * The current state.
	 */
	private ConnectionState state;

	/**
	 * The list of all transitions.
	 */
	private Vector<Transition> transitions;

	/**
	 * For creating Event code. When adding a new Event, this counter will be
	 * increased automatically for the new Event code.
	 */
	static int idCounter = 10000;

	/**
	 * Rows are matched in the order they are added here, and each row gets its own Action
	 * instance. initialState need not be UNREGISTERED, so a machine can start partway through the
	 * table.
	 */
	public ConnectionStateMachine(ConnectionListener listener,
			ConnectionState initialState) {
		this.transitions = new Vector<Transition>();
		this.listener = listener;
		this.state = initialState;
		this.addTransition(ConnectionState.UNREGISTERED, Event.SEND,
				ConnectionState.SEND_REGISTER_PENDING, createSendAction());
		this.addTransition(ConnectionState.SEND_REGISTER_PENDING,
				Event.RECEIVE,
				ConnectionState.RECEIVE_REGISTER_RESPONSE_PENDING,
				createReceiveAction());
		// This is the only row using RegisteredAction, which calls onRegistered and drops the
		// response data.
		this.addTransition(ConnectionState.RECEIVE_REGISTER_RESPONSE_PENDING,
				Event.REQUEST_DONE, ConnectionState.REGISTERED,
				new RegisteredAction(this));
		this.addTransition(ConnectionState.REGISTERED, Event.SEND,
				ConnectionState.SEND_LOGIN_PENDING, createSendAction());
		this.addTransition(ConnectionState.SEND_LOGIN_PENDING, Event.RECEIVE,
				ConnectionState.RECEIVE_LOGIN_RESPONSE_PENDING,
				createReceiveAction());
		this.addTransition(
				ConnectionState.RECEIVE_LOGIN_RESPONSE_PENDING,
				Event.REQUEST_DONE,
				ConnectionState.CONNECTED_IDLE,
				createRequestDoneAction());

		this.addTransition(ConnectionState.CONNECTED_IDLE, Event.SEND,
				ConnectionState.SEND_REQUEST_PENDING, createSendAction());
		this.addTransition(ConnectionState.SEND_REQUEST_PENDING,
				Event.RECEIVE, ConnectionState.RECEIVE_RESPONSE_PENDING,
				createReceiveAction());
		this.addTransition(ConnectionState.RECEIVE_RESPONSE_PENDING,
				Event.REQUEST_DONE, ConnectionState.CONNECTED_IDLE,
				createRequestDoneAction());
		// A send while a response is still awaited parks the machine in
		// RESPONSE_PENDING_GOT_REQUEST, and the next RECEIVE returns it to
		// RECEIVE_RESPONSE_PENDING.
		this.addTransition(ConnectionState.RECEIVE_RESPONSE_PENDING,
				Event.SEND, ConnectionState.RESPONSE_PENDING_GOT_REQUEST,
				createSendAction());
		this.addTransition(ConnectionState.RESPONSE_PENDING_GOT_REQUEST,
				Event.RECEIVE, ConnectionState.RECEIVE_RESPONSE_PENDING,
				createReceiveAction());

		// Server-initiated traffic: a RECEIVE while idle moves to RECEIVE_REQUEST_PENDING. Either
		// REQUEST_DONE, or a SEND followed by REQUEST_DONE, returns the machine to CONNECTED_IDLE.
		this.addTransition(ConnectionState.CONNECTED_IDLE, Event.RECEIVE,
				ConnectionState.RECEIVE_REQUEST_PENDING, createReceiveAction());
		this.addTransition(ConnectionState.RECEIVE_REQUEST_PENDING,
				Event.REQUEST_DONE, ConnectionState.CONNECTED_IDLE,
				createRequestDoneAction());
		this.addTransition(ConnectionState.RECEIVE_REQUEST_PENDING,
				Event.SEND, ConnectionState.SEND_RESPONSE_PENDING,
				createSendAction());
		this.addTransition(ConnectionState.SEND_RESPONSE_PENDING,
				Event.REQUEST_DONE, ConnectionState.CONNECTED_IDLE,
				createRequestDoneAction());

	}

	private void addTransition(ConnectionState from, Event event,
			ConnectionState to, Action action) {
		transitions.add(new Transition(this, from, event, to, action));
	}

	private Action createReceiveAction() {
		return new ReceiveAction(this);
	}

	private Action createSendAction() {
		return new SendAction(this);
	}

	private Action createRequestDoneAction() {
		return new RequestDoneAction(this);
	}

	/**
	 * Scans every row rather than stopping at the first match. With this table at most one row
	 * fires per call, because no row's target state has a later row on the same event. For
	 * example, in CONNECTED_IDLE a SEND moves to SEND_REQUEST_PENDING, and no later SEND row
	 * starts from that state. The state changes before perform runs, so a listener that calls
	 * handleEvent again sees the new state.
	 */
	public final void handleEvent(Event event, Object object) {
		int index, size;
		for (index = 0, size = transitions.size(); index < size; index++) {
			Transition transition = transitions.elementAt(index);
			if (state == transition.from && event == transition.event) {
                PushUtil.log("pushsdk", "New state:" + transition.to + " Old state:" + state);
				state = transition.to;
				transition.action.perform(object);
			}
		}
	}
	
}
