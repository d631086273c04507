/*
 * Client request that carries a DeleteTagBody under header type 9. Packet.parse expects a
 * DeleteTagResponsePacket whose header type is also 9.
 */
package com.obretor.push.packet;

class DeleteTagRequestPacket extends Packet {

	// override from Packet

	@Override
	protected final Body createBody() {
		return new DeleteTagBody();
	}

	@Override
	public final PacketType getType() {
		return PacketType.DeleteTagRequest;
	}

	@Override
	protected final void setPayload(Object payload) {
		assert payload != null;
		body = (DeleteTagBody) payload;
		// init header
		initHeader((short) 9);
	}

	@Override
	final int getFlags() {
		return requestFlag();
	}
}
