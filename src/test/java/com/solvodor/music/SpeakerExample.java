/*
 * Runs the library end to end against a live speaker. A dynamic proxy stands in for the app's
 * AppAgent: it prints every callback with its arguments and opens one of two latches when a device
 * list change or a position reply arrives. The UDP agent is connected first and the test waits for
 * discovery before taking the selected device agent, connecting it, sending queue, volume, song
 * and position commands, and waiting for the position reply. The device agent is exited before the
 * UDP agent.
 */
package com.solvodor.music;

import com.solvodor.music.agent.SolvodorDeviceAgent;
import com.solvodor.music.agent.SolvodorUDPAgent;
import com.solvodor.music.data.SolvodorSongTypeData;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library as an app uses it, against a running speaker (see README):
 * mvn -q test -Dtest=SpeakerExample
 */
@RunWith(RobolectricTestRunner.class)
public class SpeakerExample {

	@Test
	public void run() throws Exception {
		// Each latch starts at 1, so only the first matching callback releases it; later calls to
		// countDown at zero change nothing.
		CountDownLatch found = new CountDownLatch(1), position = new CountDownLatch(1);
		SolvodorUDPAgent.AppAgent printer = (SolvodorUDPAgent.AppAgent) Proxy.newProxyInstance(
				SolvodorUDPAgent.AppAgent.class.getClassLoader(), new Class<?>[] {SolvodorUDPAgent.AppAgent.class},
				(proxy, method, args) -> {
					System.out.println(method.getName() + " " + Arrays.deepToString(args));
					if (method.getName().equals("onDeviceListChanged")) {
						found.countDown();
					} else if (method.getName().equals("receiveGetPosition")) {
						position.countDown();
					}
					// Null is a valid result only for callbacks that are void or return an object;
					// a primitive return type would make the proxy throw NullPointerException.
					return null;
				});
		SolvodorUDPAgent udp = new SolvodorUDPAgent(RuntimeEnvironment.getApplication(), printer);
		udp.connect();
		// await returns false on timeout, which turns an absent speaker into a clear failure here.
		if (!found.await(10, TimeUnit.SECONDS)) {
			throw new AssertionError("no speaker announced itself on UDP 10020");
		}
		SolvodorDeviceAgent speaker = udp.getSelectDeviceAgent();
		System.out.println("speaker: " + speaker.getDeviceName());
		speaker.connect();

		ArrayList<SolvodorSongTypeData> songs = new ArrayList<SolvodorSongTypeData>();
		songs.add(new SolvodorSongTypeData("1", "", "Morning", "http://music/1.mp3", "Ann", "Day", "", 0, 180));
		songs.add(new SolvodorSongTypeData("2", "", "Evening", "http://music/2.mp3", "Bob", "Night", "", 0, 240));
		speaker.replaceQueue(songs, 0);
		speaker.getSongQueue();
		speaker.setVolume(35);
		speaker.getSongInfo();
		speaker.getPosition();
		// The await result is ignored, so a missing position reply only delays shutdown by ten
		// seconds and does not fail the test.
		position.await(10, TimeUnit.SECONDS);
		speaker.exit();
		udp.exit();
	}
}
