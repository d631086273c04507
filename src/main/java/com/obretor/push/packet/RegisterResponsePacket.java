/*
 * Server reply to RegisterRequest, parsed into a RegisterResponseBody. It reuses the request's
 * header type 1.
 */
package com.obretor.push.packet;

final class RegisterResponsePacket extends ResponsePacket {
	@Override
	protected final Body createBody() {
		return new RegisterResponseBody();
	}
	@Override
	public final PacketType getType() {
		return PacketType.RegisterResponse;
	}
	@Override
	protected final void setPayload(Object payload) {
		setBody(payload);
		initHeader((short) 1);
	}
}
