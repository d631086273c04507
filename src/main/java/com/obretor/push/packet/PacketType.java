/*
 * Names the request and response kinds that Packet creates and expects.
 */
package com.obretor.push.packet;

/**
 * Define all valid Packet types
 */

public enum PacketType {
	RegisterRequest,
	LoginRequest,
	AddAppRequest,
	DeleteAppRequest,
	ClickMessageRequest,
	LogStatisticsRequest,
	AddTagRequest,
	DeleteTagRequest,
	HeartBeat,
	PushMessageAck,
	RegisterResponse,
	LoginResponse,
	AddAppResponse,
	DeleteAppResponse,
	ClickMessageResponse,
	LogStatisticsResponse,
	AddTagResponse,
	DeleteTagResponse,
	Ack,
	PushMessage,
	;
	
	/**
	 * Maps by declaration position, not by header type: 0 gives RegisterRequest, 19 gives
	 * PushMessage, and other values give null.
	 */
	public static PacketType fromValue(int messageType) {
		for (PacketType type : PacketType.values()) {
			if (type.ordinal() == messageType) {
				return type;
			}
		}
		return null;
	}
}
