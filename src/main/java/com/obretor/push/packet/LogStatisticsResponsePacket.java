/*
 * Server reply to LogStatisticsRequest, parsed into an EmptyBody. It reuses the request's header
 * type 10.
 */
package com.obretor.push.packet;

final class LogStatisticsResponsePacket extends ResponsePacket {
	@Override
	protected final Body createBody() {
		return new EmptyBody();
	}
	@Override
	public final PacketType getType() {
		return PacketType.LogStatisticsResponse;
	}
	@Override
	protected final void setPayload(Object payload) {
		setBody(payload);
		initHeader((short) 10);
	}
}
