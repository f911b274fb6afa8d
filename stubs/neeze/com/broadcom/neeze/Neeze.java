/*
 * Stand-in for Broadcom's Neeze EasyLink library, which no registry serves. The real library
 * encodes the Wi-Fi credentials into packet lengths for a speaker that is not yet on the network;
 * this stand-in sends them in one plain UDP datagram, "ssid\npassword\nauthType", to the speaker
 * stand-in on this machine (system properties neeze.host, default 127.0.0.1, and neeze.port,
 * default 10030), then sleeps the packet interval.
 */
package com.broadcom.neeze;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class Neeze {

	private static int packetInterval = 20;

	public static void SetPacketInterval(int ms) {
		packetInterval = ms;
	}

	public static void send(String ssid, String password, int authType) {
		byte[] data = (ssid + "\n" + password + "\n" + authType).getBytes(StandardCharsets.UTF_8);
		try (DatagramSocket socket = new DatagramSocket()) {
			InetAddress host = InetAddress.getByName(System.getProperty("neeze.host", "127.0.0.1"));
			int port = Integer.parseInt(System.getProperty("neeze.port", "10030"));
			socket.send(new DatagramPacket(data, data.length, host, port));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Thread.sleep(packetInterval);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
