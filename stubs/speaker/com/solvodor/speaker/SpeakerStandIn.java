/*
 * Stand-in for the Wi-Fi speaker, a device that is not here. It announces itself on UDP 10020,
 * answers the framed AES commands of SolvodorSocketAgent on TCP port 10086 of its loopback
 * address, keeps a speaker's state (queue, volume, name, timer, alarms, shortcuts, multiroom) and
 * answers the Neeze stand-in's Wi-Fi credentials on UDP port 10000 of the sender.
 *
 * Settings, as key=value arguments: name, mac, ip (default 127.0.0.1), ssid, password, music (a
 * folder whose file names are its SD-card songs). The Wi-Fi port is the Neeze stand-in's
 * (system property neeze.port, default 10030).
 */
package com.solvodor.speaker;

import com.solvodor.utils.AES;
import com.solvodor.utils.SolvodorUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakerStandIn {
	private static final int START_VOLUME = 20;

	public final String ip, mac;
	private final String ssid, password, music, startName;
	public final List<String> received = new CopyOnWriteArrayList<String>();

	public String name, status = "pause";
	public int volume = START_VOLUME, index, position, mode, timer;
	private int nextAlarmId = 1;
	public List<JSONObject> queue = new ArrayList<JSONObject>();
	public List<JSONObject> alarms = new ArrayList<JSONObject>();
	public final List<JSONObject> slaves = new ArrayList<JSONObject>();
	public final Map<String, Object> shortcuts = new HashMap<String, Object>();
	public JSONObject master, amazon;

	private volatile boolean running;
	private String lastWifi;
	private ServerSocket server;
	private DatagramSocket wifi;
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	private final List<Thread> threads = new ArrayList<Thread>();

	public SpeakerStandIn(String... args) {
		Map<String, String> s = new HashMap<String, String>();
		for (String arg : args) {
			int eq = arg.indexOf('=');
			s.put(arg.substring(0, eq), arg.substring(eq + 1));
		}
		ip = s.getOrDefault("ip", "127.0.0.1");
		startName = name = s.getOrDefault("name", "Speaker " + ip);
		mac = s.getOrDefault("mac", "02:00:00:00:00:" + String.format("%02x", Integer.parseInt(ip.substring(ip.lastIndexOf('.') + 1))));
		ssid = s.getOrDefault("ssid", "HomeWifi");
		password = s.getOrDefault("password", "secret123");
		music = s.get("music");
	}

	public static void main(String[] args) throws Exception {
		new SpeakerStandIn(args).start();
		Thread.currentThread().join();
	}

	/** Binds its ports, then serves on its own threads until stop(). */
	public SpeakerStandIn start() throws IOException {
		running = true;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(ip, 10086));
		wifi = new DatagramSocket(new InetSocketAddress(ip, Integer.parseInt(System.getProperty("neeze.port", "10030"))));
		loop(this::announce);
		loop(this::accept);
		loop(this::answerWifi);
		System.out.println("speaker " + name + " (" + mac + ") on " + ip);
		return this;
	}

	/** Closes its sockets and returns once its threads have let go of its ports. */
	public void stop() throws InterruptedException {
		running = false;
		closeQuietly(server);
		wifi.close();
		for (Socket client : clients) {
			closeQuietly(client);
		}
		for (Thread thread : threads) {
			thread.interrupt();
			thread.join(2000);
		}
	}

	private interface Step {
		void run() throws Exception;
	}

	private void loop(Step step) {
		Thread t = new Thread(() -> {
			try {
				while (running) {
					step.run();
				}
			} catch (Exception e) {
				if (running) {
					e.printStackTrace();
				}
			}
		});
		t.setDaemon(true);
		t.start();
		threads.add(t);
	}

	private void announce() throws Exception {
		announce(name, ip, mac);
		Thread.sleep(1000);
	}

	/** One announcement, as a speaker sends it to the app's UDP port 10020 on this machine. */
	public static void announce(String name, String ip, String mac) throws Exception {
		JSONObject hello = new JSONObject().put("name", name).put("ip", ip).put("mac", mac);
		byte[] data = hello.toString().getBytes(StandardCharsets.UTF_8);
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 10020));
		}
	}

	private void accept() throws Exception {
		Socket client = server.accept();
		clients.add(client);
		new Thread(() -> serve(client)).start();
	}

	private void serve(Socket client) {
		try {
			DataInputStream in = new DataInputStream(client.getInputStream());
			OutputStream out = client.getOutputStream();
			while (running) {
				int headerLength = SolvodorUtils.swap32(in.readInt());
				in.readInt(); // header flag
				byte[] body = new byte[SolvodorUtils.swap32(in.readInt())];
				in.skipBytes(headerLength - 12);
				in.readFully(body);
				JSONObject command = new JSONObject(new String(AES.decrypt(body), StandardCharsets.UTF_8));
				System.out.println("speaker " + ip + " got " + command);
				JSONObject reply = null;
				try {
					reply = handle(command);
				} catch (Exception e) {
					System.out.println("speaker " + ip + " ignored it: " + e);
				}
				if (reply != null) {
					out.write(frame(reply.toString()));
					out.flush();
				}
			}
		} catch (Exception e) {
			closeQuietly(client);
		}
	}

	/** One reply as SolvodorSocketAgent frames it: 12, 1 and the body length little-endian, then the AES body. */
	public static byte[] frame(String json) throws IOException {
		byte[] body = AES.encrypt(json.getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(SolvodorUtils.swap32(12));
		out.writeInt(SolvodorUtils.swap32(1));
		out.writeInt(SolvodorUtils.swap32(body.length));
		out.write(body);
		return bytes.toByteArray();
	}

	private synchronized JSONObject handle(JSONObject in) throws Exception {
		String command = in.getString("command");
		received.add(command);
		JSONObject reply = new JSONObject().put("command", command);
		switch (command) {
		case "get_song_info":
			return songInfo(reply);
		case "get_device_info":
			return reply.put("volume", volume).put("name", name).put("song_info", songInfo(new JSONObject()));
		case "toggle":
			status = "play".equals(status) ? "pause" : "play";
			return null;
		case "skip":
			return moveTo(index + 1);
		case "prefix":
			return moveTo(index - 1);
		case "set_seek":
			position = in.getInt("set_seek_position");
			return null;
		case "play_from_queue":
			return moveTo(in.getInt("index"));
		case "heart_pulsate":
			return null;
		case "get_position":
			return reply.put("get_duration", current().optInt("duration")).put("get_current_position", position);
		case "get_volume":
		case "set_volume":
			volume = in.optInt("volume", volume);
			return reply.put("volume", volume);
		case "increase_volume":
			volume = Math.min(100, volume + 1);
			return null;
		case "decrease_volume":
			volume = Math.max(0, volume - 1);
			return null;
		case "get_song_queue":
			return reply.put("index", index).put("songs", new JSONArray(queue));
		case "add_queue_to_play":
			queue.addAll(Math.min(index, queue.size()), songs(in));
			position = 0;
			status = "play";
			return null;
		case "add_queue_to_next":
			queue.addAll(Math.min(index + 1, queue.size()), songs(in));
			return null;
		case "add_queue_to_tail":
			queue.addAll(songs(in));
			return null;
		case "replace_queue":
			queue = songs(in);
			index = in.getInt("index");
			position = 0;
			return null;
		case "delete_from_queue":
			int removed = in.getInt("index");
			queue.remove(removed);
			if (removed < index || index >= queue.size()) {
				index = Math.max(0, index - 1);
			}
			return reply.put("index", index).put("songs", new JSONArray(queue));
		case "set_queue_mode":
			mode = in.getInt("mode");
			return reply.put("mode", mode);
		case "get_sd_music":
			return sdMusic(reply);
		case "set_device_name":
			name = in.getString("name");
			return reply;
		case "get_device_name":
			return data("storage_custom_name", new JSONObject().put("name", name));
		case "set_timer":
			timer = in.getInt("timer");
			return reply;
		case "get_timer":
			return data(command, new JSONObject().put("timer", timer));
		case "get_alarm_list":
			return data(command, new JSONObject().put("alarm_list", new JSONArray(alarms)));
		case "add_alarm":
			JSONObject alarm = alarm(in);
			if (alarm.optInt("alarm_id") == 0) {
				alarm.put("alarm_id", nextAlarmId++);
			}
			alarms.add(alarm);
			return null;
		case "update_alarm":
			for (int i = 0; i < alarms.size(); i++) {
				if (alarms.get(i).optInt("alarm_id") == in.optInt("alarm_id")) {
					alarms.set(i, alarm(in));
				}
			}
			return null;
		case "delete_alarm":
			alarms.removeIf(a -> a.optInt("alarm_id") == in.optInt("alarm_id"));
			return null;
		case "set_shortcut":
			shortcuts.put(in.getString("name"), in.get("data"));
			return null;
		case "get_shortcut":
			return data(command, new JSONObject().put("name", in.getString("name")).put("data", shortcuts.get(in.getString("name"))));
		case "play_shortcut":
			Object stored = shortcuts.get(in.getString("name"));
			if (stored instanceof JSONArray) {
				queue = songs(new JSONObject().put("songs", stored));
				index = 0;
				status = "play";
			}
			return null;
		case "get_detail_device_info":
			return data(command, new JSONObject().put("name", name).put("ip", ip).put("mac", mac).put("volume", volume));
		case "resume_default_setting":
			volume = START_VOLUME;
			name = startName;
			queue = new ArrayList<JSONObject>();
			index = timer = 0;
			alarms = new ArrayList<JSONObject>();
			return null;
		case "send_amazon_certificate":
			amazon = in;
			return new JSONObject().put("command", "send_amazon_cer");
		case "usercommand":
			return reply.put("scope", in.getString("scope")).put("data", in.getString("data"));
		case "multi_play_info":
			return data(command, new JSONObject().put("slaves", new JSONArray(slaves)));
		case "multi_play_master":
			JSONArray add = in.getJSONArray("slaves");
			for (int i = 0; i < add.length(); i++) {
				slaves.add(add.getJSONObject(i).put("slave_udn", "uuid:" + add.getJSONObject(i).getString("slave_ip")));
			}
			return null;
		case "multi_play_slave":
			master = in.getJSONObject("master_info").put("ip", in.getString("ip"));
			return null;
		case "remove_from_multi_group":
			JSONObject leave = in.getJSONArray("slaves").getJSONObject(0);
			slaves.removeIf(s -> s.optInt("group_id") == leave.optInt("group_id")
					&& s.optString("slave_ip").equals(leave.optString("slave_ip")));
			if (!leave.has("slave_ip")) {
				master = null;
			}
			return null;
		default:
			return null;
		}
	}

	/** The alarm as the app sent it, without the command's own keys. */
	private static JSONObject alarm(JSONObject in) throws JSONException {
		JSONObject alarm = new JSONObject(in.toString());
		alarm.remove("scope");
		alarm.remove("command");
		return alarm;
	}

	private JSONObject current() {
		return queue.isEmpty() ? new JSONObject() : queue.get(index);
	}

	private JSONObject moveTo(int to) {
		if (!queue.isEmpty()) {
			index = (to + queue.size()) % queue.size();
			position = 0;
			status = "play";
		}
		return null;
	}

	private JSONObject songInfo(JSONObject reply) throws Exception {
		JSONObject song = current();
		return reply.put("status", status).put("song_name", song.optString("song_name"))
				.put("artists_name", song.optString("artists_name")).put("albumsname", song.optString("albumsname"))
				.put("picture", song.optString("picture"))
				.put("duration", song.optInt("duration")).put("queue_mode", mode)
				.put("queue_num", queue.size()).put("queue_index", index);
	}

	private static List<JSONObject> songs(JSONObject in) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray songs = in.getJSONArray("songs");
		for (int i = 0; i < songs.length(); i++) {
			list.add(songs.getJSONObject(i));
		}
		return list;
	}

	private JSONObject sdMusic(JSONObject reply) throws Exception {
		File[] files = music == null ? null : new File(music).listFiles();
		if (files == null) {
			return reply.put("insert", 0);
		}
		Arrays.sort(files);
		JSONArray songs = new JSONArray();
		for (File file : files) {
			songs.put(new JSONObject().put("song_name", file.getName()).put("songurl", file.toURI().toString()));
		}
		return reply.put("insert", 1).put("songs", songs);
	}

	private static JSONObject data(String filename, JSONObject content) throws Exception {
		return new JSONObject().put("command", "getdata").put("filename", filename).put("content", content);
	}

	private void answerWifi() throws Exception {
		byte[] buf = new byte[512];
		DatagramPacket packet = new DatagramPacket(buf, buf.length);
		wifi.receive(packet);
		String[] fields = new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8).split("\n", -1);
		boolean joined = fields.length == 3 && ssid.equals(fields[0]) && password.equals(fields[1]);
		if (!fields[0].equals(lastWifi)) {
			System.out.println("speaker " + ip + " got Wi-Fi " + fields[0] + (joined ? ": joined" : ": rejected"));
			lastWifi = fields[0];
		}
		byte[] answer = (joined ? "lapsule:success" : "lapsule:fail").getBytes(StandardCharsets.UTF_8);
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(answer, answer.length, packet.getAddress(), 10000));
		}
	}

	private static void closeQuietly(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}
}
