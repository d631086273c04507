/*
 * Client request that carries a DeleteAppBody under header type 6. Packet.parse expects a
 * DeleteAppResponsePacket whose header type is also 6.
 */
package com.obretor.push.packet;

class DeleteAppRequestPacket extends Packet {

	// override from Packet

	@Override
	protected final Body createBody() {
		return new DeleteAppBody();
	}

	@Override
	public final PacketType getType() {
		return PacketType.DeleteAppRequest;
	}

	@Override
	protected final void setPayload(Object payload) {
		assert payload != null;
		body = (DeleteAppBody) payload;
		// init header
		initHeader((short) 6);
	}

	@Override
	final int getFlags() {
		return requestFlag();
	}
}
