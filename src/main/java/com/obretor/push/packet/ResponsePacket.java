/*
 * Base for server replies. Its flags value 3 sets both the 0x01 and 0x02 bits that requestFlag and
 * responseFlag use separately.
 */
package com.obretor.push.packet;

abstract class ResponsePacket extends Packet {
	@Override
	int getFlags() {
		return 3;
	}
}
