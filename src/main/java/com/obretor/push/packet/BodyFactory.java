/*
 * Factory contract that returns a new Body on each call to createBody.
 */
package com.obretor.push.packet;

public interface BodyFactory {
	/**
	 * Create a new Body.
	 */
	public Body createBody();
}
