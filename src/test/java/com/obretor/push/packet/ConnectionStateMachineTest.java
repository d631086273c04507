/*
 * Feeds ConnectionStateMachine fixed runs of events through handleEvent and checks, by a listener
 * that records each callback as a string in one list, which callbacks fire and in what order. It
 * also checks that Event and PacketType lookups map each code or ordinal back to its constant and
 * give null outside their range.
 */
package com.obretor.push.packet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionStateMachineTest {

	/**
	 * Filled by the listener below; JUnit makes a new instance for each test method, so every test
	 * starts from an empty list.
	 */
	private final List<String> calls = new ArrayList<String>();

	private final ConnectionListener listener = new ConnectionListener() {
		public void onRegistered() {
			calls.add("registered");
		}

		public void onSend(Object data) {
			calls.add("send " + data);
		}

		public void onReceive(Object data) {
			calls.add("receive " + data);
		}

		public void onRequestDone(Object data) {
			calls.add("done " + data);
		}
	};

	@Test
	public void walksRegisterLoginAndRequests() {
		ConnectionStateMachine machine = new ConnectionStateMachine(listener, ConnectionState.UNREGISTERED);
		// Pairs of event and data, handed to handleEvent in order; the first REQUEST_DONE,
		// carrying null, ends registration and is expected to surface as onRegistered rather than
		// as onRequestDone.
		Object[][] events = {
				{Event.SEND, "reg"}, {Event.RECEIVE, "regResp"}, {Event.REQUEST_DONE, null},
				{Event.SEND, "login"}, {Event.RECEIVE, "loginResp"}, {Event.REQUEST_DONE, "in"},
				// a request of ours, interrupted by one of the server's
				{Event.SEND, "addApp"}, {Event.RECEIVE, "push"}, {Event.SEND, "ack"}, {Event.RECEIVE, "addAppResp"},
				{Event.REQUEST_DONE, "added"},
				// a request of the server's, answered
				{Event.RECEIVE, "push2"}, {Event.SEND, "ack2"}, {Event.REQUEST_DONE, "acked"},
		};
		for (Object[] event : events) {
			machine.handleEvent((Event) event[0], event[1]);
		}
		assertEquals(Arrays.asList("send reg", "receive regResp", "registered", "send login", "receive loginResp",
				"done in", "send addApp", "receive push", "send ack", "receive addAppResp", "done added",
				"receive push2", "send ack2", "done acked"), calls);
	}

	@Test
	public void eventWithoutTransitionDoesNothing() {
		ConnectionStateMachine machine = new ConnectionStateMachine(listener, ConnectionState.UNREGISTERED);
		// In UNREGISTERED, a receive or a finished request is expected to reach no callback, while
		// a send still does.
		machine.handleEvent(Event.RECEIVE, "early");
		machine.handleEvent(Event.REQUEST_DONE, "early");
		assertEquals(0, calls.size());
		machine.handleEvent(Event.SEND, "reg");
		assertEquals(Arrays.asList("send reg"), calls);
	}

	@Test
	public void codesAndValuesFindTheirConstants() {
		for (Event event : Event.values()) {
			assertEquals(event, Event.fromCode(event.getCode()));
		}
		assertNull(Event.fromCode(-1));
		assertEquals(PacketType.LoginRequest, PacketType.fromValue(PacketType.LoginRequest.ordinal()));
		// values().length is one past the last ordinal, so it names no constant.
		assertNull(PacketType.fromValue(PacketType.values().length));
	}
}
