/*
 * Waits on UDP port 10000 for the device's report after easy-link setup, calls the callback's
 * success or fail method once, then stops listening. send broadcasts a string to the same port.
 * run only listens, so the object runs on its own thread while send is called from another.
 */
package com.solvodor.music.agent;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * For Easy Link Config
 */
public class SolvodorUdpHelperAgent implements Runnable {

	/**
	 * Checked between datagrams only; exit also closes ds so a blocked receive throws and the loop
	 * ends.
	 */
	private volatile Boolean finished = false;
	private int port = 10000;
	private SolvodorAbstractEasyLinkAgent.EasyLinkCallBack callBack;
	private DatagramSocket ds;
	
	public SolvodorUdpHelperAgent(SolvodorAbstractEasyLinkAgent.EasyLinkCallBack callBack) {
		super();
		this.callBack = callBack;
	}
	public void StartListen() {
		String line = null;
		// Datagrams longer than 100 bytes are cut to 100.
		byte[] packet = new byte[100];
		
		try {
			ds = new DatagramSocket(port);
			ds.setBroadcast(true);
			DatagramPacket packetReceive = new DatagramPacket(packet, packet.length);
			
			try {
				while (!finished) {
					ds.receive(packetReceive);
					line = new String(packetReceive.getData(), 0, packetReceive.getLength()).trim();

					// Any other text is only logged, and listening continues.
					if ("lapsule:success".equals(line)) {
						if (callBack != null) {
							callBack.onConfigSuccess();
						}
						finished = true;
					} else if ("lapsule:fail".equals(line)) {
						if (callBack != null) {
							callBack.onConfigFail();
						}
						finished = true;
					}
					Log.d("LapsuleSDK", packetReceive.getAddress().getHostAddress() + ":" + line);
				}
				ds.close();
			} catch (IOException e) {
				e.printStackTrace();
				ds.close();
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
	
	public void send(String str){
		if (str == null) 
			str = "";
		
        Log.d("LapsuleSDK", "UDP send data:" + str);
        DatagramSocket s = null;
        try {
            s = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
            return;
        }
         
        InetAddress broadcastAddress = null;
        try {
        	// The solvodor.broadcast system property can set the target; otherwise the limited
        	// broadcast address is used.
        	broadcastAddress = InetAddress.getByName(System.getProperty("solvodor.broadcast", "255.255.255.255"));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        // Encoded with the platform default charset.
        byte[] message = str.getBytes();
        DatagramPacket p = new DatagramPacket(message, message.length, broadcastAddress, port);
        try {
			s.send(p);
		} catch (IOException e) {
			e.printStackTrace();
		}
		s.close();

	}
	public void exit(){
		finished = true;
		if (ds != null) {
			ds.close();
		}
	}
	
	@Override
	public void run() {
		StartListen();
	}
}
