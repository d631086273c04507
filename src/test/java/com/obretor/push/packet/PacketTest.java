/*
 * Runs Packet's send and parse over a real loopback TCP pair, with the test acting as the server:
 * it reads raw bytes off one Connection and answers through it with response packets. Requests are
 * checked byte by byte as a 36-byte little-endian header followed by JSON that is gzipped and
 * processed with Rc4Cipher. The tests cover building each request type, matching a response to its
 * request, a push that arrives while a response is awaited, and the cases where parse gives null.
 */
package com.obretor.push.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.obretor.message.PushUtil;
import com.obretor.push.AppStore;
import com.obretor.util.Rc4Cipher;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PacketTest {

	private ServerSocket listener;
	private Socket clientSocket;
	private Socket serverSocket;
	private Connection client;
	private Connection server;

	@Before
	public void connect() throws IOException {
		// Port 0 picks any free port, and a backlog of 1 is enough for the single client; accept
		// then returns the server end of that connection.
		listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		clientSocket = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
		serverSocket = listener.accept();
		client = new Connection(clientSocket);
		server = new Connection(serverSocket);
		// Packet.create for RegisterRequest and LoginRequest draws on AppStore's service data, as
		// the last test shows, so AppStore gets the application before each test.
		AppStore.init(RuntimeEnvironment.getApplication());
	}

	@After
	public void close() throws IOException {
		clientSocket.close();
		serverSocket.close();
		listener.close();
	}

	/** The server's side: reads one request, checks its header, returns its body as JSON. */
	private JSONObject readRequest(int type) throws Exception {
		// Header offsets as these tests use them: the type short at 0, a short expected to be 1 at
		// 2, the sequence int at 4, then 16 bytes, ints at 24 and 28, and the body length at 32,
		// for 36 bytes in all.
		ByteBuffer header = ByteBuffer.wrap(server.read(36)).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(type, header.getShort());
		assertEquals(1, header.getShort());
		header.position(28);
		assertEquals(0x8000 | 0x0004 | 0x02, header.getInt());
		byte[] body = server.read(header.getInt());
		// The body is undone in the reverse order of its making: Rc4Cipher first, then gunzip,
		// then parsing as JSON text.
		return new JSONObject(new String(PushUtil.gunzip(Rc4Cipher.getInstance().process(body))));
	}

	/** The server's side: answers with a packet of the project's own response classes. */
	private void answer(Packet response, Object payload) {
		response.setPayload(payload);
		assertTrue(response.send(server, Rc4Cipher.getInstance()));
	}

	@Test
	public void requestGoesOutAndItsResponseComesBack() throws Exception {
		DeleteTagBody tags = new DeleteTagBody();
		tags.appId = 42;
		tags.tagIds = new ArrayList<Short>(Arrays.asList((short) 3, (short) 7));
		Packet request = Packet.create(PacketType.AddTagRequest, tags);
		assertTrue(request.send(client, Rc4Cipher.getInstance()));

		// 8 is AddTagRequest's wire code; the body carries appId under "ad" and tagIds under "tg".
		JSONObject sent = readRequest(8);
		assertEquals(42, sent.getInt("ad"));
		assertEquals("[3,7]", sent.getJSONArray("tg").toString());

		answer(new AddTagResponsePacket(), new EmptyBody());
		Packet response = Packet.parse(client, PacketType.AddTagRequest, Rc4Cipher.getInstance());
		assertEquals(PacketType.AddTagResponse, response.getType());
		// The response header is expected to carry the request's code, 8, while getType reports
		// AddTagResponse.
		assertEquals(8, response.getHeader().type);
	}

	@Test
	public void createGivesEachRequestType() {
		ClickMessage click = new ClickMessage();
		Object[][] requests = {
				{PacketType.AddAppRequest, new AddAppBody()},
				{PacketType.DeleteAppRequest, new DeleteAppBody()},
				{PacketType.AddTagRequest, new DeleteTagBody()},
				{PacketType.DeleteTagRequest, new DeleteTagBody()},
				{PacketType.ClickMessageRequest, click},
				{PacketType.LogStatisticsRequest, new LogStatisticsBody()},
				{PacketType.HeartBeat, null},
				{PacketType.PushMessageAck, new Header()},
		};
		for (Object[] request : requests) {
			assertEquals(request[0], Packet.create((PacketType) request[0], request[1]).getType());
		}
		// Ack is expected to give null from create.
		assertNull(Packet.create(PacketType.Ack, null));
	}

	@Test
	public void pushMessageArrivesInsteadOfResponseButNotWhileRegistering() throws Exception {
		ClickMessage push = new ClickMessage();
		push.message = "{\"ct\":\"hello\"}";
		answer(new PushMessagePacket(), push);
		// The caller awaits a HeartBeat answer, yet parse is expected to return the PushMessage
		// that arrived instead.
		Packet packet = Packet.parse(client, PacketType.HeartBeat, Rc4Cipher.getInstance());
		assertEquals(PacketType.PushMessage, packet.getType());
		assertEquals(push.message, ((ClickMessage) packet.getBody()).message);

		assertTrue(Packet.create(PacketType.PushMessageAck, packet.getHeader()).send(client, Rc4Cipher.getInstance()));
		// The ack reuses the push's header: its wire type is 3, and its sequence, the int at
		// offset 4, must equal the push's.
		ByteBuffer ack = ByteBuffer.wrap(server.read(36)).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(3, ack.getShort());
		ack.getShort();
		assertEquals(packet.getHeader().sequence, ack.getInt());

		answer(new PushMessagePacket(), push);
		// While a RegisterRequest awaits its answer, the same push must give null.
		assertNull(Packet.parse(client, PacketType.RegisterRequest, Rc4Cipher.getInstance()));
	}

	@Test
	public void wrongTypeTooLargeBodyAndClosedConnectionGiveNull() throws Exception {
		ByteBuffer header = ByteBuffer.allocate(36).order(ByteOrder.LITTLE_ENDIAN);
		// Type 4, the short 1, sequence 1, 16 zero bytes and two zero ints, then a body length of
		// 64 * 1024 + 1 = 65537; no body bytes follow.
		header.putShort((short) 4).putShort((short) 1).putInt(1).put(new byte[16]).putInt(0).putInt(0).putInt(64 * 1024 + 1);
		server.write(header.array());
		assertNull(Packet.parse(client, PacketType.HeartBeat, Rc4Cipher.getInstance()));

		answer(new DeleteAppResponsePacket(), new EmptyBody());
		// A well-formed DeleteApp response to an AddApp request must not be accepted.
		assertNull(Packet.parse(client, PacketType.AddAppRequest, Rc4Cipher.getInstance()));

		serverSocket.close();
		// Once the server end is closed, parse must return null rather than throw.
		assertNull(Packet.parse(client, PacketType.HeartBeat, Rc4Cipher.getInstance()));
	}

	@Test
	public void registerAndLoginAreFilledFromTheAppsData() {
		AppStore.setServiceData("{}");
		// With service data of just "{}", create is expected to give null for both packets.
		assertNull(Packet.create(PacketType.RegisterRequest, null));
		assertNull(Packet.create(PacketType.LoginRequest, null));

		AppStore.setServiceData("{\"channelId\":\"c1\",\"userId\":\"u1\",\"token\":\"t1\",\"clientKey\":\"k1\","
				+ "\"apps\":[{\"packageName\":\"com.a\",\"appKey\":\"key-a\",\"priority\":1}]}");
		RegisterBody register = (RegisterBody) Packet.create(PacketType.RegisterRequest, null).getBody();
		// appKeys holds the appKey of each entry in apps, here only key-a; the model and the
		// fingerprint come from the device, not from the service data.
		assertEquals(Arrays.asList("key-a"), register.appKeys);
		assertEquals(Build.MODEL, register.model);
		assertEquals(PushUtil.getDeviceFingerprint(AppStore.getContext()), register.deviceFingerprint);

		LoginBody login = (LoginBody) Packet.create(PacketType.LoginRequest, null).getBody();
		assertArrayEquals(new String[] {"c1", "u1", "t1", "k1"},
				new String[] {login.channelId, login.userId, login.token, login.clientKey});
		// Login copies the four strings from the service data and takes the network type and the
		// screen size from PushUtil.
		assertEquals(PushUtil.getNetworkTypeOrdinal(AppStore.getContext()), login.networkType);
		assertEquals(PushUtil.getScreenSize(AppStore.getContext()), login.screenSize);
	}
}
