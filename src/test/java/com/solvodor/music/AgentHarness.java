/*
 * Drives the library over loopback the way an app does. discover builds a SolvodorUDPAgent that
 * reports to the shared Events recorder, starts each SpeakerStandIn and waits for one device-list
 * change per speaker; connectSpeaker then calls connect() on the agent that discovery selected.
 * Events keeps every callback as an Object[] of the callback name followed by its arguments. await
 * removes the oldest event of a name, so each reply is consumed once. After each test, exitAll
 * stops the speakers and agents and waits until UDP port 10020 can be bound again, so the next
 * test's agent can bind it.
 */
package com.solvodor.music;

import com.solvodor.music.agent.SolvodorDeviceAgent;
import com.solvodor.music.agent.SolvodorUDPAgent;
import com.solvodor.music.data.SolvodorSongInfoData;
import com.solvodor.music.data.SolvodorSongTypeData;
import com.solvodor.speaker.SpeakerStandIn;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Joins the library as an app does: a UDP agent, the discovered device agents, their connect(). */
@RunWith(RobolectricTestRunner.class)
public abstract class AgentHarness {
	/**
	 * Passed to the UDP agent as its AppAgent, so callbacks from every device agent land in this
	 * one recorder.
	 */
	protected final Events app = new Events();
	protected final List<SpeakerStandIn> speakers = new ArrayList<SpeakerStandIn>();
	/**
	 * Stays null until discover runs; exitAll then skips the agent teardown.
	 */
	protected SolvodorUDPAgent udp;

	/** Starts the UDP agent and the speakers, and returns the agent that discovery selected. */
	protected SolvodorDeviceAgent discover(SpeakerStandIn... standIns) throws Exception {
		udp = new SolvodorUDPAgent(RuntimeEnvironment.getApplication(), app);
		udp.connect();
		for (SpeakerStandIn speaker : standIns) {
			// The list keeps what start() returns, so tests read speaker state through
			// speakers.get(i) and exitAll can stop each one.
			speakers.add(speaker.start());
		}
		for (int i = 0; i < standIns.length; i++) {
			// One list change is awaited per speaker; with no speakers, as in SocketFramingTest,
			// nothing is awaited and the result may be null.
			app.await("onDeviceListChanged");
		}
		return udp.getSelectDeviceAgent();
	}

	/** Discovery and connect() for one speaker stand-in on 127.0.0.1. */
	protected SolvodorDeviceAgent connectSpeaker(String... settings) throws Exception {
		SolvodorDeviceAgent agent = discover(new SpeakerStandIn(settings));
		agent.connect();
		return agent;
	}

	/** A round trip on each agent, so that every command sent before it has reached its speaker. */
	protected void sync(SolvodorDeviceAgent... agents) throws Exception {
		for (SolvodorDeviceAgent agent : agents) {
			// All requests go out before any wait. Each await removes one receiveGetVolume event,
			// so k agents take k events, including any the test left unconsumed.
			agent.getVolume();
		}
		for (SolvodorDeviceAgent agent : agents) {
			app.await("receiveGetVolume");
		}
	}

	/** The JSON content of the first DataCallBack call for filename. */
	protected JSONObject content(String filename) throws Exception {
		// A DataCallBack event is {filename, json}; slot 1 holds the reply, whose content object
		// is returned.
		return ((JSONObject) app.await(filename)[1]).getJSONObject("content");
	}

	protected static SolvodorSongTypeData song(String name, int duration) {
		return new SolvodorSongTypeData("id-" + name, "ssid", name, "http://music/" + name, "artist", "album", "cover", 0, duration);
	}

	protected static ArrayList<SolvodorSongTypeData> songs(String... names) {
		ArrayList<SolvodorSongTypeData> list = new ArrayList<SolvodorSongTypeData>();
		for (String name : names) {
			// Every song lasts 100, which the playback test reads back as the duration.
			list.add(song(name, 100));
		}
		return list;
	}

	protected static String names(List<SolvodorSongTypeData> songs) {
		// Names are joined with no separator: A and B give "AB", and an empty list gives "".
		StringBuilder text = new StringBuilder();
		for (SolvodorSongTypeData song : songs) {
			text.append(song.mName);
		}
		return text.toString();
	}

	@After
	public void exitAll() throws Exception {
		for (SpeakerStandIn speaker : speakers) {
			speaker.stop();
		}
		if (udp != null) {
			// The device agents exit before the UDP agent that listed them.
			for (SolvodorDeviceAgent agent : udp.getDeviceAgentList()) {
				agent.exit();
			}
			udp.exit();
			// The port is free once the agent's read thread has left receive(), shortly after exit().
			for (int tries = 1; ; tries++) {
				try {
					// Binding succeeds only once no socket holds 10020; the probe is closed at
					// once so that it frees the port again.
					new DatagramSocket(10020).close();
					break;
				} catch (SocketException e) {
					// At most 100 tries 20 ms apart, about 2 s, before the bind failure is
					// rethrown.
					if (tries == 100) {
						throw e;
					}
					Thread.sleep(20);
				}
			}
		}
	}

	/** Records each AppAgent and DataCallBack call; await takes the first of a name, waiting at most 10 s. */
	public static class Events implements SolvodorUDPAgent.AppAgent {
		/**
		 * Guarded by this object's monitor; every method that touches it is synchronized.
		 */
		private final List<Object[]> events = new ArrayList<Object[]>();

		synchronized void add(Object... event) {
			events.add(event);
			// Wakes any await blocked in wait so that it rescans the list.
			notifyAll();
		}

		public synchronized Object[] await(String name) throws InterruptedException {
			// The deadline is fixed once, so wake-ups that find nothing do not extend the 10 s.
			long end = System.currentTimeMillis() + 10000;
			while (true) {
				for (Iterator<Object[]> it = events.iterator(); it.hasNext();) {
					Object[] event = it.next();
					if (event[0].equals(name)) {
						it.remove();
						return event;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					throw new AssertionError("no " + name + " within 10 s");
				}
				// left is positive here, so wait never gets 0, which would mean waiting without
				// limit; wait releases the monitor so add can run.
				wait(left);
			}
		}

		/**
		 * Counts without removing, so a later await still finds these events.
		 */
		public synchronized int count(String name) {
			int n = 0;
			for (Object[] event : events) {
				n += event[0].equals(name) ? 1 : 0;
			}
			return n;
		}

		public SolvodorDeviceAgent.DataCallBack data(final String filename) {
			return json -> add(filename, json);
		}

		/**
		 * Callbacks with an agent put it in slot 1 and the value in slot 2; receiveQueueMode and
		 * receiveUserCommand take no agent, so their values start at slot 1.
		 */
		public void onDeviceListChanged(ArrayList<SolvodorDeviceAgent> list) { add("onDeviceListChanged", list); }
		public void receiveSongQueue(SolvodorDeviceAgent a, ArrayList<SolvodorSongTypeData> list) { add("receiveSongQueue", a, list); }
		public void receiveSongInfo(SolvodorDeviceAgent a, SolvodorSongInfoData info) { add("receiveSongInfo", a, info); }
		public void receiveGetPosition(SolvodorDeviceAgent a, int curPos, int duration) { add("receiveGetPosition", a, curPos, duration); }
		public void receiveGetVolume(SolvodorDeviceAgent a, int volume) { add("receiveGetVolume", a, volume); }
		public void receiveSetVolume(SolvodorDeviceAgent a, int volume) { add("receiveSetVolume", a, volume); }
		public void receiveDeviceName(SolvodorDeviceAgent a, String name) { add("receiveDeviceName", a, name); }
		public void receiveListInfo(SolvodorDeviceAgent a) { add("receiveListInfo", a); }
		public void receiveQueueMode(int mode) { add("receiveQueueMode", mode); }
		public void receiveDeviceMusic(SolvodorDeviceAgent a, ArrayList<SolvodorSongTypeData> list) { add("receiveDeviceMusic", a, list); }
		public void receiveUserCommand(String scope, String data) { add("receiveUserCommand", scope, data); }
	}
}
