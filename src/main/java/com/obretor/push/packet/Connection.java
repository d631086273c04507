package com.obretor.push.packet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import com.obretor.message.PushUtil;

/**
 * Reads and writes the bytes of packets over a socket's streams.
 */
public final class Connection {

	private final DataInputStream in;
	private final OutputStream out;

	public Connection(Socket socket) throws IOException {
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}

	/**
	 * @return exactly length bytes, or null on failure or end of stream
	 */
	public byte[] read(int length) {
		byte[] data = new byte[length];
		try {
			in.readFully(data);
		} catch (IOException e) {
			PushUtil.logException(e);
			return null;
		}
		return data;
	}

	public boolean write(byte[] data) {
		try {
			out.write(data);
			out.flush();
			return true;
		} catch (IOException e) {
			PushUtil.logException(e);
			return false;
		}
	}
}
