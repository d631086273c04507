/*
 * Server reply to DeleteAppRequest, parsed into an EmptyBody. It reuses the request's header type
 * 6.
 */
package com.obretor.push.packet;

final class DeleteAppResponsePacket extends ResponsePacket {
	@Override
	protected final Body createBody() {
		return new EmptyBody();
	}
	@Override
	public final PacketType getType() {
		return PacketType.DeleteAppResponse;
	}
	@Override
	protected final void setPayload(Object payload) {
		setBody(payload);
		initHeader((short) 6);
	}
}
