/*
 * Client request that carries an AddAppBody under header type 5. Packet.parse pairs it with an
 * AddAppResponsePacket, and that response's header must also have type 5.
 */
package com.obretor.push.packet;

class AddAppRequestPacket extends Packet {
	
	// override from Packet
	
	@Override
	protected final Body createBody() {
		return new AddAppBody();
	}

	@Override
	public final PacketType getType() {
		return PacketType.AddAppRequest;
	}

	@Override
	protected final void setPayload(Object payload) {
		assert payload != null;
		body = (AddAppBody) payload;
		// init header
		initHeader((short) 5);
	}

	@Override
	final int getFlags() {
		return requestFlag();
	}
}
