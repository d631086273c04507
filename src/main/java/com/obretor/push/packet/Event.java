/*
 * Events that drive ConnectionStateMachine. Each constant takes its numeric code from the
 * machine's shared counter, in declaration order.
 */
package com.obretor.push.packet;

public enum Event {
	
	SEND,
	RECEIVE,
	REQUEST_DONE,
	;

	/**
	 * The code for the new event. It is a non-static field.
	 */
	private final int code = ConnectionStateMachine.idCounter++;

	/**
	 * Get the Event from a code.
	 * 
	 * @param codeNumber The code of the Event to fetch. 
	 */
	public static Event fromCode(int codeNumber) {
		// With the counter at its initial 10000, SEND is 10000, RECEIVE 10001 and REQUEST_DONE
		// 10002. Any other code returns null.
		Event result = null;
		for (Event currentStatus : Event.values()) {
			if (codeNumber == currentStatus.code) {
				result = currentStatus;
				break;
			}
		}
		return result;
	}

	public final int getCode() {
		return this.code;
	}
}
