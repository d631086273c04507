/*
 * Keep-alive request with header type 4 and no body, so send writes only the 36-byte header. Its
 * reply is parsed as an AckPacket.
 */
package com.obretor.push.packet;

final class HeartBeatPacket extends Packet {
	@Override
	protected final Body createBody() {
		return null;
	}
	@Override
	public final PacketType getType() {
		return PacketType.HeartBeat;
	}
	@Override
	protected final void setPayload(Object payload) {
		// init header
		initHeader((short) 4);
	}
	
	@Override
	final int getFlags() {
		return requestFlag();
	}
}
