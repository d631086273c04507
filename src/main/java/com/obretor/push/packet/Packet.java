/*
 * Wire format and factory for all protocol packets: a 36-byte little-endian header followed by an
 * optional JSON body that is gzipped and passed through an Rc4Cipher. create builds outgoing
 * packets by type and lets each subclass fill its header and body in setPayload, and send
 * serializes them. parse reads a header from a Connection, picks the response subclass from the
 * request the caller is waiting on, then reads and decodes the body.
 */
package com.obretor.push.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import com.obretor.message.PushUtil;
import com.obretor.util.Rc4Cipher;

/**
 * All packets to communicate with the server contain one root packet
 * object. Each packet object is a protocol data unit in the transmission
 * channel.
 */
public abstract class Packet {

	// static fields

	private static int nextSequence = 1;

	// fields

	protected Header header;
	protected Body body;

	/**
	 * The field is private and never changed, so requestFlag always yields 0x02 and responseFlag
	 * 0x01.
	 */
	private boolean clientSide = true;

	/**
	 * Returns null when the connection is null, the header read fails, the header type does not
	 * fit the expected reply, or the body is over 64 KiB or cannot be read.
	 */
	public static Packet parse(Connection connection,
			PacketType expectedPacketType, Rc4Cipher cipher) {

		if (connection == null) {
			return null;
		}

		// read the fixed-size little-endian header
		byte[] headerBytes = connection.read(36);
		Header header;
		if (headerBytes == null) {
			header = null;
		} else {
			// The fixed fields read here take 20 bytes, so Header.reserved must fill the remaining
			// 16 to match the 36 bytes read.
			header = new Header();
			ByteBuffer headerBuffer = ByteBuffer.wrap(headerBytes);
			headerBuffer.order(ByteOrder.LITTLE_ENDIAN);
			header.type = headerBuffer.getShort();
			header.version = headerBuffer.getShort();
			header.sequence = headerBuffer.getInt();
			headerBuffer.get(header.reserved);
			header.extension = headerBuffer.getInt();
			header.flags = headerBuffer.getInt();
			header.length = headerBuffer.getInt();
		}
		if (header == null) {
			return null;
		}

		// create packet from header.type and expectedPacketType
		Packet packet;
		boolean validType;
		boolean isPushMessage;

		// unless a register or login response is expected,
		// a push message may arrive instead of the response.
		isPushMessage = (expectedPacketType == PacketType.RegisterRequest);
		isPushMessage |= (expectedPacketType == PacketType.LoginRequest);
		// Example: waiting for the AddAppRequest reply with header type 3 gives a
		// PushMessagePacket. Waiting for the LoginRequest reply with type 3 fails the type check
		// below and returns null. A null expectedPacketType with type 3 also counts as a push
		// message.
		isPushMessage = !isPushMessage;
		isPushMessage &= header.type == 3;

		if (isPushMessage) {
			packet = new PushMessagePacket();
			validType = true;
		} else {
			if (expectedPacketType == null) {
				return null;
			}
			// Each reply reuses its request's header type number, so this compares against the
			// same value the request's initHeader set.
			switch (expectedPacketType) {
			case RegisterRequest:
				validType = header.type == 1;
				packet = new RegisterResponsePacket();
				break;
			case LoginRequest:
				validType = header.type == 2;
				packet = new LoginResponsePacket();
				break;
			case AddAppRequest:
				validType = header.type == 5;
				packet = new AddAppResponsePacket();
				break;
			case DeleteAppRequest:
				validType = header.type == 6;
				packet = new DeleteAppResponsePacket();
				break;
			case AddTagRequest:
				validType = header.type == 8;
				packet = new AddTagResponsePacket();
				break;
			case DeleteTagRequest:
				validType = header.type == 9;
				packet = new DeleteTagResponsePacket();
				break;
			case ClickMessageRequest:
				validType = header.type == 7;
				packet = new ClickMessageResponsePacket();
				break;
			case LogStatisticsRequest:
				validType = header.type == 10;
				packet = new LogStatisticsResponsePacket();
				break;
			case HeartBeat:
				validType = header.type == 4;
				packet = new AckPacket();
				break;
			default:
				return null;
			}
		}

		if (!validType) {
			return null;
		}

		// read body
		int bodyLength = header.length;
		int flags = header.flags;
		String jsonString;

		// An oversized body is refused without being read from the connection. A zero length skips
		// the read and parses an empty string.
		if (bodyLength > 64 * 1024) {
			PushUtil.log("pushsdk",
					"packet length is too large, length is " + bodyLength);
			jsonString = null;
		} else if (bodyLength == 0) {
			jsonString = "";
		} else {
			byte[] bodyBuffer = connection.read(bodyLength);
			if (bodyBuffer == null) {
				jsonString = null;
			} else {
				boolean encoded = (flags & 0x8000) != 0;
				boolean binary = (flags & 0x0004) != 0;

				// The cipher is undone before gunzip, the reverse of send, which gzips first and
				// then ciphers.
				if (encoded) {
					bodyBuffer = cipher.encrypt(bodyBuffer);
				}

				if (binary) {
					bodyBuffer = PushUtil.gunzip(bodyBuffer);
				}

				jsonString = new String(bodyBuffer);
			}
		}

		if (jsonString == null) {
			return null;
		}
		// createBody returning null, as AckPacket's does, leaves body null and skips parsing.
		packet.body = packet.createBody();
		if (packet.body != null) {
			packet.body.parse(jsonString);
		}

		packet.header = header;

		return packet;
	}

	/**
	 * Only request-side types and PushMessageAck are accepted, and any response type returns null.
	 * An Exception thrown by setPayload, such as an empty app list or a payload of the wrong
	 * class, is logged and yields null. An AssertionError from the null checks is an Error, so it
	 * is not caught.
	 */
	public static Packet create(PacketType type, Object payload) {
		Packet packet = null;
		switch (type) {
		case RegisterRequest:
			packet = new RegisterRequestPacket();
			break;
		case LoginRequest:
			packet = new LoginRequestPacket();
			break;
		case AddAppRequest:
			packet = new AddAppRequestPacket();
			break;
		case DeleteAppRequest:
			packet = new DeleteAppRequestPacket();
			break;
		case AddTagRequest:
			packet = new AddTagRequestPacket();
			break;
		case DeleteTagRequest:
			packet = new DeleteTagRequestPacket();
			break;
		case ClickMessageRequest:
			packet = new ClickMessageRequestPacket();
			break;
		case LogStatisticsRequest:
			packet = new LogStatisticsRequestPacket();
			break;
		case HeartBeat:
			packet = new HeartBeatPacket();
			break;
		case PushMessageAck:
			packet = new PushMessageAckPacket();
			break;
		default:
			return null;
		}

		try {
			packet.setPayload(payload);
		} catch (Exception e) {
			PushUtil.logException(e);
			packet = null;
		}

		return packet;
	}

	public final Header getHeader() {
		return header;
	}

	public final Body getBody() {
		return body;
	}

	/**
	 * Overwrites header.flags and header.length on every call. With a body, the flags gain 0x8000
	 * and 0x0004 so the reader deciphers and then gunzips, and length is the size after gzip and
	 * cipher. Without a body, only the header is written.
	 */
	public final boolean send(Connection connection, Rc4Cipher cipher) {

		if (header == null || connection == null) {
			return false;
		}

		byte[] headerBytes;
		byte[] bodyBytes = null;

		header.flags = getFlags();
		if (body != null) {
			header.flags |= 0x8000 | 0x0004;
			bodyBytes = body.toJson().getBytes();
			bodyBytes = PushUtil.gzip(bodyBytes);
			bodyBytes = cipher.process(bodyBytes);
			header.length = bodyBytes.length;
		} else {
			header.length = 0;
		}

		// serialize the fixed-size little-endian header
		ByteBuffer headerBuffer = ByteBuffer.allocate(36);
		headerBuffer.order(ByteOrder.LITTLE_ENDIAN);
		headerBuffer.putShort(header.type);
		headerBuffer.putShort(header.version);
		headerBuffer.putInt(header.sequence);
		headerBuffer.put(header.reserved);
		headerBuffer.putInt(header.extension);
		headerBuffer.putInt(header.flags);
		headerBuffer.putInt(header.length);
		headerBytes = headerBuffer.array();

		int length = headerBytes.length;
		if (bodyBytes != null) {
			length += bodyBytes.length;
		}
		ByteBuffer byteBuffer = ByteBuffer.allocate(length);
		byteBuffer.put(headerBytes);
		if (bodyBytes != null) {
			byteBuffer.put(bodyBytes);
		}
		byte[] packetBytes = byteBuffer.array();

		return connection.write(packetBytes);
	}

	/**
	 * Sequence numbers come from one static counter shared by all packet types, so the first
	 * packet created gets 1 and the next gets 2, whatever their types.
	 */
	protected final void initHeader(short type) {
		header = new Header();
		header.type = type;
		header.sequence = nextSequence++;
		header.version = 1;
	}

	protected final void setBody(Object payload) {
		assert payload != null;
		body = (Body) payload;
	}

	protected final int requestFlag() {
		return clientSide ? 0x02 : 0x01;
	}

	protected final int responseFlag() {
		return clientSide ? 0x01 : 0x02;
	}

	protected abstract Body createBody();

	protected abstract void setPayload(Object payload);

	public abstract PacketType getType();

	abstract int getFlags();
}
