package com.obretor.push.packet;

class AddTagRequestPacket extends Packet {

	// override from Packet

	@Override
	protected final Body createBody() {
		return new DeleteTagBody();
	}

	@Override
	public final PacketType getType() {
		return PacketType.AddTagRequest;
	}

	@Override
	protected final void setPayload(Object payload) {
		assert payload != null;
		body = (DeleteTagBody) payload;
		// init header
		initHeader((short) 8);
	}

	@Override
	final int getFlags() {
		return requestFlag();
	}
}
