/*
 * Reply to a heartbeat. Packet.parse builds it when a header of type 4 arrives while HeartBeat is
 * expected, and it never carries a body.
 */
package com.obretor.push.packet;

final class AckPacket extends ResponsePacket {

	@Override
	protected final Body createBody() {
		return null;
	}

	@Override
	public final PacketType getType() {
		return PacketType.Ack;
	}

	@Override
	protected final void setPayload(Object payload) {
		header = (Header) payload;
	}
	
	@Override
	final int getFlags() {
		return 3;
	}
}
