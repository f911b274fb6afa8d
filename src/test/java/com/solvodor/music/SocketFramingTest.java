package com.solvodor.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.solvodor.music.agent.SolvodorDeviceAgent;
import com.solvodor.speaker.SpeakerStandIn;
import com.solvodor.utils.AES;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The test is the device: it reads the agent's frames and writes raw reply frames. */
public class SocketFramingTest extends AgentHarness {
	private ServerSocket server;
	private Socket device;
	private OutputStream out;
	private SolvodorDeviceAgent agent;

	@Before
	public void connectToTestDevice() throws Exception {
		server = new ServerSocket();
		// Must come before bind so that the port can be bound again while an earlier test's socket
		// on it is still closing.
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", 10086));
		// No speaker is started, so discovery may have selected nothing yet.
		agent = discover();
		while (agent == null) {
			SpeakerStandIn.announce("Raw", "127.0.0.1", "02:00:00:00:00:aa");
			Thread.sleep(100);
			agent = udp.getSelectDeviceAgent();
		}
		agent.connect();
		// accept comes after connect() and blocks until the agent's socket arrives.
		device = server.accept();
		out = device.getOutputStream();
	}

	@After
	public void closeTestDevice() throws Exception {
		// JUnit runs this before the harness teardown, so the device side closes before the agents
		// exit.
		device.close();
		server.close();
	}

	private void reply(String json) throws Exception {
		out.write(SpeakerStandIn.frame(json));
		out.flush();
	}

	private void write(byte[] bytes) throws Exception {
		out.write(bytes);
		out.flush();
		Thread.sleep(200); // lets the agent read it apart from the next write
	}

	@Test
	public void commandsGoOutFramedInOrderAndRepliesReachTheApp() throws Exception {
		agent.setVolume(33);
		agent.getSongQueue();
		DataInputStream in = new DataInputStream(device.getInputStream());
		for (String expected : new String[] {"{\"command\":\"set_volume\",\"volume\":33}", "{\"command\":\"get_song_queue\"}"}) {
			byte[] header = new byte[12];
			in.readFully(header);
			// Only the low byte of the length is read, which is enough for these bodies under 256
			// bytes.
			byte[] body = new byte[header[8] & 0xff];
			in.readFully(body);
			// The header is three little-endian ints: 12, 1 and the body length.
			assertArrayEquals(new byte[] {12, 0, 0, 0, 1, 0, 0, 0, (byte) body.length, 0, 0, 0}, header);
			// Passing the expected text through JSONObject gives it the same key order as the
			// agent's output.
			assertEquals(new JSONObject(expected).toString(), new String(AES.decrypt(body)));
		}
		reply("{\"command\":\"set_volume\",\"volume\":33}");
		assertEquals(33, app.await("receiveSetVolume")[2]);
		// The reply also updates the agent's cached volume.
		assertEquals(33, agent.mVolume);
	}

	@Test
	public void repliesTogetherSplitLargeAndAfterABadHeaderAreAllParsed() throws Exception {
		byte[] a = SpeakerStandIn.frame("{\"command\":\"get_volume\",\"volume\":1}");
		byte[] b = SpeakerStandIn.frame("{\"command\":\"get_volume\",\"volume\":2}");
		byte[] both = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, both, a.length, b.length);
		// Two frames in one write must both be parsed, in order.
		write(both);
		assertEquals(1, app.await("receiveGetVolume")[2]);
		assertEquals(2, app.await("receiveGetVolume")[2]);

		byte[] split = SpeakerStandIn.frame("{\"command\":\"set_volume\",\"volume\":3}");
		// The first write ends inside the 12-byte header.
		write(Arrays.copyOfRange(split, 0, 6));
		write(Arrays.copyOfRange(split, 6, split.length));
		assertEquals(3, app.await("receiveSetVolume")[2]);

		StringBuilder large = new StringBuilder();
		for (int i = 0; i < 200; i++) {
			large.append("0123456789");
		}
		// A body of over 2000 bytes, written in two parts split at byte 700.
		byte[] big = SpeakerStandIn.frame(new JSONObject().put("command", "usercommand").put("scope", "s").put("data", large).toString());
		write(Arrays.copyOfRange(big, 0, 700));
		write(Arrays.copyOfRange(big, 700, big.length));
		assertEquals(large.toString(), app.await("receiveUserCommand")[2]);

		// A header starting with 5 instead of 12 and giving length 9, but with only 3 bytes after
		// it; the valid reply that follows must still arrive.
		write(new byte[] {5, 0, 0, 0, 7, 0, 0, 0, 9, 0, 0, 0, 1, 2, 3});
		reply("{\"command\":\"get_volume\",\"volume\":4}");
		assertEquals(4, app.await("receiveGetVolume")[2]);
	}

	@Test
	public void parserDropsBrokenRepliesAndFiresEachDataCallbackOnce() throws Exception {
		agent.mCallBackMap.put("get_timer", app.data("get_timer"));
		agent.mCallBackMap.put("storage_custom_name", app.data("storage_custom_name"));
		// With no command field, this reply is dropped.
		reply("{\"volume\":5}");
		// get_volume without a volume is dropped too, as the count below shows.
		reply("{\"command\":\"get_volume\"}");
		reply("{\"command\":\"getdata\",\"filename\":\"get_timer\",\"content\":{\"timer\":9}}");
		// A second get_timer reply is not passed on: the callback fires once, with 9.
		reply("{\"command\":\"getdata\",\"filename\":\"get_timer\",\"content\":{\"timer\":10}}");
		// storage_custom_name goes to receiveDeviceName and the agent's name, not to its
		// DataCallBack.
		reply("{\"command\":\"getdata\",\"filename\":\"storage_custom_name\",\"content\":{\"name\":\"Den\"}}");
		reply("{\"command\":\"get_volume\",\"volume\":6}");
		assertEquals(6, app.await("receiveGetVolume")[2]);
		// Only the reply carrying volume 6 made an event.
		assertEquals(0, app.count("receiveGetVolume"));
		assertEquals(9, content("get_timer").getInt("timer"));
		assertEquals(0, app.count("get_timer"));
		assertEquals("Den", app.await("receiveDeviceName")[2]);
		assertEquals("Den", agent.getDeviceName());
		assertEquals(0, app.count("storage_custom_name"));
	}

	@Test
	public void sdMusicListIsReplacedOnlyWhenACardIsInserted() throws Exception {
		reply("{\"command\":\"get_sd_music\",\"insert\":1,\"songs\":[{\"song_name\":\"a.mp3\"},{\"song_name\":\"b.mp3\"}]}");
		assertEquals("a.mp3b.mp3", names((ArrayList) app.await("receiveDeviceMusic")[2]));
		// insert 0 leaves the earlier two songs in place despite the empty list, and records the
		// card as out.
		reply("{\"command\":\"get_sd_music\",\"insert\":0,\"songs\":[]}");
		assertEquals(2, ((ArrayList) app.await("receiveDeviceMusic")[2]).size());
		assertEquals(0, agent.mSdCardInsert);
	}
}
