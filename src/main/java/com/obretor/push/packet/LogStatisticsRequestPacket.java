/*
 * Client request that carries a LogStatisticsBody under header type 10. Packet.parse expects a
 * LogStatisticsResponsePacket whose header type is also 10.
 */
package com.obretor.push.packet;

class LogStatisticsRequestPacket extends Packet {
	@Override
	protected final Body createBody() {
		return new LogStatisticsBody();
	}

	@Override
	public final PacketType getType() {
		return PacketType.LogStatisticsRequest;
	}

	@Override
	protected final void setPayload(Object payload) {
		assert payload != null;
		this.body = (LogStatisticsBody) payload;
		// init header
		initHeader((short) 10);
	}

	@Override
	final int getFlags() {
		return requestFlag();
	}
}
