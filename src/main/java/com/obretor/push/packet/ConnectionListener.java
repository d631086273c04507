/*
 * Receives the callbacks that the state machine's Action classes forward, one method per action
 * kind.
 */
package com.obretor.push.packet;

public interface ConnectionListener {

	public void onRegistered();

	public void onSend(Object data);

	public void onReceive(Object data);

	public void onRequestDone(Object data);
}
