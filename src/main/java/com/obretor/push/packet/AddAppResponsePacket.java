package com.obretor.push.packet;

final class AddAppResponsePacket extends ResponsePacket {
	@Override
	protected final Body createBody() {
		return new EmptyBody();
	}
	@Override
	public final PacketType getType() {
		return PacketType.AddAppResponse;
	}
	@Override
	protected final void setPayload(Object payload) {
		setBody(payload);
		initHeader((short) 5);
	}
}
