/*
 * Plain holder of header fields; their Java sizes, 2+2+4+16+4+4+4, add up to 36 bytes.
 */
package com.obretor.push.packet;

/**
 * The fixed-size (36 bytes) header of every packet.
 */
public final class Header {
	public short type;
	public short version;
	public int sequence;
	public byte[] reserved = new byte[16];
	public int extension;
	public int flags;
	public int length;
}
