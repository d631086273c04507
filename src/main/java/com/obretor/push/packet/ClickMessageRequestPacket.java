package com.obretor.push.packet;

class ClickMessageRequestPacket extends Packet {

	// override from Packet

	@Override
	protected final Body createBody() {
		return new ClickMessage();
	}

	@Override
	public final PacketType getType() {
		return PacketType.ClickMessageRequest;
	}

	@Override
	protected final void setPayload(Object payload) {
		assert payload != null;
		body = (ClickMessage) payload;
		// init header
		initHeader((short) 7);
	}

	@Override
	final int getFlags() {
		return requestFlag();
	}
}
