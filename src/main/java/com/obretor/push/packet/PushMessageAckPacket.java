/*
 * Ack packet without a body; the payload must be a Header, and that object itself, not a copy,
 * becomes this packet's header.
 */
package com.obretor.push.packet;

/**
 * Acknowledges a received push message: the payload is that message's header.
 */
final class PushMessageAckPacket extends ResponsePacket {

	@Override
	protected final Body createBody() {
		return null;
	}

	@Override
	public final PacketType getType() {
		return PacketType.PushMessageAck;
	}

	@Override
	protected final void setPayload(Object payload) {
		header = (Header) payload;
	}
}
