/*
 * Server-pushed message with header type 3 whose body parses as a ClickMessage. Its flags come
 * from responseFlag, which is 0x01 on this client side.
 */
package com.obretor.push.packet;

final class PushMessagePacket extends Packet {
	@Override
	protected final Body createBody() {
		return new ClickMessage();
	}

	@Override
	public final PacketType getType() {
		return PacketType.PushMessage;
	}

	@Override
	protected final void setPayload(Object payload) {
		setBody(payload);
		// init header
		initHeader((short) 3);
	}
	
	@Override
	final int getFlags() {
		return responseFlag();
	}
}
