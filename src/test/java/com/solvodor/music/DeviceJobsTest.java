/*
 * Runs each library job against SpeakerStandIn speakers over loopback, joined through AgentHarness
 * as an app would join them. A test calls SolvodorDeviceAgent or SolvodorUDPAgent methods, then
 * awaits the matching callback in Events. Where there is no callback to wait for, it checks the
 * speaker's recorded fields after a sync round trip. Replies delivered through a DataCallBack are
 * caught by putting app.data(filename) into mCallBackMap before the request. WiFi setup runs
 * through SolvodorBroadcomEasyLinkAgent and SolvodorUdpHelperAgent, whose EasyLinkCallBack calls a
 * dynamic proxy records by method name.
 */
package com.solvodor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solvodor.music.agent.SolvodorAbstractEasyLinkAgent.EasyLinkCallBack;
import com.solvodor.music.agent.SolvodorBroadcomEasyLinkAgent;
import com.solvodor.music.agent.SolvodorDeviceAgent;
import com.solvodor.music.agent.SolvodorUDPAgent;
import com.solvodor.music.agent.SolvodorUdpHelperAgent;
import com.solvodor.music.data.SolvodorAlarmData;
import com.solvodor.music.data.SolvodorQuickListData;
import com.solvodor.music.data.SolvodorSlaveDeviceData;
import com.solvodor.music.data.SolvodorSongInfoData;
import com.solvodor.music.data.SolvodorSongTypeData;
import com.solvodor.speaker.SpeakerStandIn;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Each job of the library against the speaker stand-in, joined as an app joins it. */
public class DeviceJobsTest extends AgentHarness {

	@Test
	public void discoveryListsEachSpeakerOnceAndSelectsTheFirst() throws Exception {
		SolvodorDeviceAgent kitchen = discover(new SpeakerStandIn("name=Kitchen"));
		assertSame(udp, SolvodorUDPAgent.getInstance());
		// A repeat announcement with the same MAC but a new name must neither add an entry nor
		// rename the agent.
		SpeakerStandIn.announce("Kitchen again", "127.0.0.1", speakers.get(0).mac);
		// Plain text and an empty JSON object sent to the discovery port must also add nothing.
		try (DatagramSocket noise = new DatagramSocket()) {
			for (String line : new String[] {"hi", "{}"}) {
				noise.send(new DatagramPacket(line.getBytes(), line.length(), InetAddress.getLoopbackAddress(), 10020));
			}
		}
		SpeakerStandIn.announce("Den", "127.0.0.3", "02:00:00:00:00:99");
		app.await("onDeviceListChanged");
		assertEquals(2, udp.getDeviceAgentList().size());
		// Discovery order holds: the first speaker stays at index 0.
		assertSame(kitchen, udp.getDeviceAgentList().get(0));
		assertEquals("Kitchen", kitchen.getDeviceName());
		SolvodorDeviceAgent den = udp.getDeviceAgentList().get(1);
		assertEquals("127.0.0.3", SolvodorDeviceAgent.getDeviceIP(den.getSolvodorDeviceInfoData()));
		// The selection can move to an agent other than the first.
		udp.setSelectDeviceAgent(den);
		assertSame(den, udp.getSelectDeviceAgent());
		// searchDevices empties the list at once. Only the running Kitchen speaker comes back,
		// since Den was announced once and no started speaker stands behind it.
		udp.searchDevices();
		assertEquals(0, udp.getDeviceAgentList().size());
		app.await("onDeviceListChanged");
		assertEquals("Kitchen", udp.getDeviceAgentList().get(0).getDeviceName());
	}

	@Test
	public void playbackControlMovesTheSpeakerAndPositionComesBack() throws Exception {
		// With queue A, B starting at index 0, two skips and one prefix leave the speaker at index
		// 1.
		SolvodorDeviceAgent agent = connectSpeaker();
		agent.replaceQueue(songs("A", "B"), 0);
		agent.skip();
		agent.skip();
		agent.prefix();
		agent.setSeek(42);
		// toggle is expected to leave the speaker paused.
		agent.toggle();
		agent.heartPulsate();
		agent.getPosition();
		// Slot 2 is the position set by setSeek; slot 3 is the duration 100 that songs() gives
		// each song.
		Object[] position = app.await("receiveGetPosition");
		assertEquals(42, position[2]);
		assertEquals(100, position[3]);
		assertEquals(1, speakers.get(0).index);
		assertEquals("pause", speakers.get(0).status);
		// heartPulsate has no callback, so its arrival is checked in the speaker's list of
		// received commands.
		assertTrue(speakers.get(0).received.contains("heart_pulsate"));
	}

	@Test
	public void volumeIsReadSetAndStepped() throws Exception {
		SolvodorDeviceAgent agent = connectSpeaker();
		agent.getVolume();
		// The speaker starts at volume 20.
		assertEquals(20, app.await("receiveGetVolume")[2]);
		agent.setVolume(50);
		assertEquals(50, app.await("receiveSetVolume")[2]);
		agent.increaseVolume();
		agent.increaseVolume();
		agent.decreaseVolume();
		agent.getVolume();
		// 50 stepped up twice and down once gives 51, so each step is 1.
		assertEquals(51, app.await("receiveGetVolume")[2]);
		// mVolume caches the last volume reply.
		assertEquals(51, agent.mVolume);
	}

	@Test
	public void nowPlayingAndDeviceStateComeBack() throws Exception {
		SolvodorDeviceAgent agent = connectSpeaker("name=Kitchen");
		// Index 1 makes B current in a two-song queue, hence title B and queue number 2.
		agent.replaceQueue(songs("A", "B"), 1);
		agent.getSongInfo();
		SolvodorSongInfoData info = (SolvodorSongInfoData) app.await("receiveSongInfo")[2];
		assertEquals("B", info.mTitle);
		assertEquals(2, info.mQueueNum);
		assertEquals(1, agent.mQueueIndex);
		agent.getDeviceListInfos();
		// After the list-info reply, the agent's cached volume, name and song info are all filled
		// in.
		app.await("receiveListInfo");
		assertEquals(20, agent.mVolume);
		assertEquals("Kitchen", agent.mDeviceName);
		assertEquals("B", agent.mSongInfo.mTitle);
		assertEquals("normal", agent.getDeviceStatus());
	}

	@Test
	public void playQueueIsEditedOnTheSpeaker() throws Exception {
		SolvodorDeviceAgent agent = connectSpeaker();
		// With queue A, B and B current, C goes to the end (ABC), D goes after the current song
		// (ABDC), and E takes the current slot so that B moves down (AEBDC). The index stays at 1,
		// now on E.
		agent.replaceQueue(songs("A", "B"), 1);
		agent.addQueueToTail(songs("C"));
		agent.addQueueToNext(songs("D"));
		agent.addQueueToPlay(songs("E"));
		agent.getSongQueue();
		assertEquals("AEBDC", names((ArrayList) app.await("receiveSongQueue")[2]));
		assertEquals(1, agent.mQueueIndex);
		// Removal is expected to bring back the new queue without a separate getSongQueue.
		agent.removeFromQueue(0);
		assertEquals("EBDC", names((ArrayList) app.await("receiveSongQueue")[2]));
		// Position 2 of EBDC is D, so the speaker's index becomes 2.
		agent.playFromQueue(2);
		agent.setQueueMode(SolvodorSongInfoData.QUEUE_MODE_RANDOM);
		// receiveQueueMode carries no agent, so the mode, random as 2, is in slot 1.
		assertEquals(2, app.await("receiveQueueMode")[1]);
		assertEquals(2, speakers.get(0).index);
		agent.clearQueue();
		agent.getSongQueue();
		assertEquals("", names((ArrayList) app.await("receiveSongQueue")[2]));
	}

	@Test
	public void sdCardMusicIsListed() throws Exception {
		// Two empty files in a temporary folder, served by the speaker through its music setting;
		// their names come back in that order.
		File folder = Files.createTempDirectory("sd").toFile();
		new File(folder, "one.mp3").createNewFile();
		new File(folder, "two.mp3").createNewFile();
		SolvodorDeviceAgent agent = connectSpeaker("music=" + folder);
		agent.getSDCardMusic();
		assertEquals("one.mp3two.mp3", names((ArrayList) app.await("receiveDeviceMusic")[2]));
		// The agent also keeps the list in mSdMusicList.
		assertEquals(2, agent.mSdMusicList.size());
	}

	@Test
	public void deviceNameIsSetAndReadBack() throws Exception {
		SolvodorDeviceAgent agent = connectSpeaker("name=Kitchen");
		// The name is known from discovery, before any request.
		assertEquals("Kitchen", agent.getDeviceName());
		agent.setDeviceName("Den");
		assertEquals("Den", app.await("receiveDeviceName")[2]);
		assertEquals("Den", agent.getDeviceName());
		// The rename reaches the speaker, not only the agent's copy.
		assertEquals("Den", speakers.get(0).name);
	}

	@Test
	public void sleepTimerComesBackThroughItsCallback() throws Exception {
		SolvodorDeviceAgent agent = connectSpeaker();
		// The callback map is keyed by file name and must be filled before the reply arrives.
		agent.mCallBackMap.put("get_timer", app.data("get_timer"));
		agent.setTimer(30);
		// No getter is called: setting the timer alone is expected to bring back get_timer.
		assertEquals(30, content("get_timer").getInt("timer"));
	}

	@Test
	public void alarmsAreAddedUpdatedDeletedAndListed() throws Exception {
		SolvodorDeviceAgent agent = connectSpeaker();
		// Two default alarms, expected to get ids 1 and 2, which the update and delete below use.
		agent.addAlarm(new SolvodorAlarmData().toJsonObject());
		agent.addAlarm(new SolvodorAlarmData().toJsonObject());
		SolvodorAlarmData update = new SolvodorAlarmData();
		update.setId(1);
		update.setStartHour(7);
		update.setStartMinute(5);
		// 0b1000001 is 65 and comes back as the seven-digit pattern 1000001.
		update.setRecurrence(0b1000001);
		agent.updateAlarm(update.toJsonObject());
		// Deletion needs only the alarm_id.
		agent.deleteAlarm(new JSONObject().put("alarm_id", 2));
		agent.mCallBackMap.put("get_alarm_list", app.data("get_alarm_list"));
		agent.getAlarmList();
		ArrayList<SolvodorAlarmData> alarms = SolvodorAlarmData.constructItems(content("get_alarm_list"));
		assertEquals(1, alarms.size());
		// The minute is padded to two digits and the hour is not: 7:05.
		assertEquals("7:05", alarms.get(0).getStartTime());
		assertEquals("1000001", alarms.get(0).getFrequency());
		// The default volume 20 survives the update.
		assertEquals(20, alarms.get(0).getVolume());
	}

	@Test
	public void shortcutsAndQuickListsAreStoredAndPlayed() throws Exception {
		SolvodorDeviceAgent agent = connectSpeaker();
		// A shortcut can store either one JSON object or a JSON array of songs.
		agent.setShortcut("news", new JSONObject().put("url", "http://radio"));
		agent.setShortcut("mix", new JSONArray().put(new JSONObject(song("A", 1).mJsonString)));
		agent.mCallBackMap.put("get_shortcut", app.data("get_shortcut"));
		agent.getShortcut("news");
		// The reply's content holds the stored object under data.
		assertEquals("http://radio", content("get_shortcut").getJSONObject("data").getString("url"));
		// Playing the array shortcut replaces the queue with its songs, here just A.
		agent.playShortcut("mix");
		agent.getSongQueue();
		assertEquals("A", names((ArrayList) app.await("receiveSongQueue")[2]));

		// A slot 0 already held by the agent, which the new entry must keep.
		agent.mQuickListDatas.add(new SolvodorQuickListData(new JSONObject().put("cover", "c0").put("title", "t0")));
		// Element 0 of the result is the argument for playQuickList, and element 1 is the slot
		// list as JSON: slot 0 is still t0, and the new entry is in slot 1.
		ArrayList<String> quick = agent.setQuickListChannel(songs("C", "D"), "c1", "t1", "s1", 5, 1);
		JSONArray slots = new JSONArray(quick.get(1));
		assertEquals(2, slots.length());
		assertEquals("t0", slots.getJSONObject(0).getString("title"));
		assertEquals("s1", slots.getJSONObject(1).getString("subTitle"));
		agent.playQuickList(quick.get(0));
		agent.getSongQueue();
		assertEquals("CD", names((ArrayList) app.await("receiveSongQueue")[2]));
		ArrayList<SolvodorSongTypeData> broken = songs("E");
		broken.get(0).mJsonString = "{";
		// Song JSON that does not parse gives an empty string as element 0.
		assertEquals("", agent.setQuickListChannel(broken, "c2", "t2", "s2", 6, 0).get(0));
	}

	@Test
	public void deviceDetailsComeBackAndDefaultsAreRestored() throws Exception {
		SolvodorDeviceAgent agent = connectSpeaker();
		agent.mCallBackMap.put("get_detail_device_info", app.data("get_detail_device_info"));
		agent.getDetailDeviceInfo();
		// The detail reply carries the speaker's MAC.
		assertEquals(speakers.get(0).mac, content("get_detail_device_info").getString("mac"));
		agent.setVolume(60);
		// Waits for the set reply so that the reset acts on volume 60.
		app.await("receiveSetVolume");
		agent.resumeDefaultSetting();
		agent.getVolume();
		// Restoring the defaults brings the volume back to 20.
		assertEquals(20, app.await("receiveGetVolume")[2]);
	}

	@Test
	public void amazonCertificateReachesTheSpeaker() throws Exception {
		SolvodorDeviceAgent agent = connectSpeaker();
		// The test waits with sync rather than on a reply, then reads the four values the speaker
		// stored.
		agent.connectDeviceIntoAmazon("code", "https://redirect", "client", "verifier");
		sync(agent);
		JSONObject amazon = speakers.get(0).amazon;
		assertEquals("code", amazon.getString("authorizationCode"));
		assertEquals("https://redirect", amazon.getString("redirectUri"));
		assertEquals("client", amazon.getString("clientId"));
		assertEquals("verifier", amazon.getString("codeVerifier"));
	}

	@Test
	public void userCommandReplyReachesTheApp() throws Exception {
		SolvodorDeviceAgent agent = connectSpeaker();
		agent.sendUserCommand("lights", "{\"on\":1}");
		// Scope and data come back unchanged in slots 1 and 2.
		Object[] reply = app.await("receiveUserCommand");
		assertEquals("lights", reply[1]);
		assertEquals("{\"on\":1}", reply[2]);
	}

	@Test
	public void twoSpeakersGroupAndUngroup() throws Exception {
		discover(new SpeakerStandIn("name=Master"), new SpeakerStandIn("ip=127.0.0.2", "name=Slave"));
		udp.connectAllDevices();
		ArrayList<SolvodorDeviceAgent> agents = udp.getDeviceAgentList();
		// List order is not fixed for two speakers, so the master is picked by name.
		int m = agents.get(0).getDeviceName().equals("Master") ? 0 : 1;
		SolvodorDeviceAgent master = agents.get(m), slave = agents.get(1 - m);
		// Group id 7 is expected in the slave entry read back below.
		master.startMasterMultiPlay(master, slave, 7);
		slave.startSlaveMultiPlay(master);
		master.mCallBackMap.put("multi_play_info", app.data("multi_play_info"));
		master.getSlaveList();
		// The master's slave list arrives as multi_play_info content.
		ArrayList<SolvodorSlaveDeviceData> slaves = SolvodorSlaveDeviceData.constructItems(content("multi_play_info"));
		assertEquals(1, slaves.size());
		assertEquals(7, slaves.get(0).mGroupId);
		assertEquals("Master", slaves.get(0).mMasterSSID);
		assertEquals("127.0.0.2", slaves.get(0).mSlaveIp);
		// sync lets the slave's join reach its speaker before its master record is read.
		sync(slave);
		assertEquals("127.0.0.1", speakers.get(1).master.getString("ip"));
		master.removeFromMultiGroup(slaves.get(0), slave);
		// Removal touches both speakers, so both get a round trip before the checks.
		sync(master, slave);
		assertEquals(0, speakers.get(0).slaves.size());
		assertNull(speakers.get(1).master);
	}

	private EasyLinkCallBack callback() {
		// Implements whatever methods EasyLinkCallBack declares, recording each call by method
		// name and dropping its arguments; returning null suits void methods.
		return (EasyLinkCallBack) Proxy.newProxyInstance(EasyLinkCallBack.class.getClassLoader(),
				new Class<?>[] {EasyLinkCallBack.class}, (proxy, method, args) -> {
					app.add(method.getName());
					return null;
				});
	}

	private SolvodorBroadcomEasyLinkAgent easyLink() throws Exception {
		// The speaker knows network Home with password pw; adding it to speakers lets exitAll stop
		// it.
		speakers.add(new SpeakerStandIn("ssid=Home", "password=pw").start());
		return new SolvodorBroadcomEasyLinkAgent(RuntimeEnvironment.getApplication(), callback());
	}

	@Test
	public void wifiSetupSucceedsWhenTheSpeakerJoins() throws Exception {
		// A run that exit() stops before any answer frees UDP 10000 for the next one.
		SolvodorBroadcomEasyLinkAgent stopped = new SolvodorBroadcomEasyLinkAgent(RuntimeEnvironment.getApplication(), null);
		stopped.startConfig("Home", "pw", 3);
		Thread.sleep(200);
		stopped.exit();
		SolvodorBroadcomEasyLinkAgent link = easyLink();
		link.startConfig("Home", "pw", 3);
		// Matching credentials are expected to end in onConfigSuccess.
		app.await("onConfigSuccess");
		link.exit();
	}

	@Test
	public void wifiSetupFailsOnWrongCredentials() throws Exception {
		SolvodorBroadcomEasyLinkAgent link = easyLink();
		link.startConfig("Home", "wrong", 3);
		app.await("onConfigFail");
		link.exit();
		// No success may be recorded alongside the failure.
		assertEquals(0, app.count("onConfigSuccess"));
	}

	@Test
	public void broadcastLineReachesTheWifiSetupListener() throws Exception {
		// Set only for this test and cleared in finally, so no later test sees it.
		System.setProperty("solvodor.broadcast", "127.0.0.1");
		try {
			// The listener reports to the recording proxy on its own thread; the sender below
			// needs no callback.
			new Thread(new SolvodorUdpHelperAgent(callback())).start();
			SolvodorUdpHelperAgent sender = new SolvodorUdpHelperAgent(null);
			// The listener binds port 10000 on its own thread: send until it has logged the empty line
			// and a longer unrelated one, which must not spoil the shorter answer after it.
			String other = "another device's longer line";
			// At most 100 rounds 50 ms apart, about 5 s; send(null) is expected to log an empty
			// line after the sender's address.
			for (int tries = 0; tries < 100 && !(loggedLine("127.0.0.1:") && loggedLine("127.0.0.1:" + other)); tries++) {
				sender.send(null);
				sender.send(other);
				Thread.sleep(50);
			}
			assertTrue(loggedLine("127.0.0.1:") && loggedLine("127.0.0.1:" + other));
			// The success line is resent, at most 100 times, until the proxy has recorded a
			// success.
			for (int tries = 0; tries < 100 && app.count("onConfigSuccess") == 0; tries++) {
				sender.send("lapsule:success");
				Thread.sleep(50);
			}
			app.await("onConfigSuccess");
			// The longer line logged earlier must not have turned this answer into a failure.
			assertEquals(0, app.count("onConfigFail"));
		} finally {
			System.clearProperty("solvodor.broadcast");
		}
	}

	private static boolean loggedLine(String line) {
		// Robolectric's ShadowLog keeps Android log calls, and a line counts only on an exact
		// match under the listener's tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LapsuleSDK")) {
			if (item.msg.equals(line)) {
				return true;
			}
		}
		return false;
	}
}
