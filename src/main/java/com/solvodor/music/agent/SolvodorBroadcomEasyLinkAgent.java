/*
 * Sends credentials through the Broadcom Neeze library. startConfig starts a helper thread built
 * with the callback, then a second thread that calls Neeze.send in a loop while the shared running
 * flag stays set. exit clears that flag, drops the callback and tells the helper to exit.
 */
package com.solvodor.music.agent;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.broadcom.neeze.Neeze;

public class SolvodorBroadcomEasyLinkAgent extends SolvodorAbstractEasyLinkAgent {

	private EasyLinkCallBack callback = null;
	/**
	 * The sender thread reads this on each pass, and volatile lets the write in exit from another
	 * thread end that loop.
	 */
	private volatile boolean running = false;
	private Context context;
	private WifiManager.MulticastLock multicastLock;
	private SolvodorUdpHelperAgent helper;
	
	public SolvodorBroadcomEasyLinkAgent(Context context, EasyLinkCallBack callback) {
		this.callback = callback;
		this.context = context;
	}
	
	@Override
	public void startConfig(String ssid, String password, int networktype) {
		// A call while running is ignored, but once exit has cleared the flag a new call starts
		// again.
		if (running) {
			return;
		}
		
		running = true;
		WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		multicastLock = manager.createMulticastLock("multicast.test");
		multicastLock.acquire();
		helper = new SolvodorUdpHelperAgent(callback);
		Thread receiver = new Thread(helper);
		receiver.start();
		
		multicastLock.release();
		Neeze.SetPacketInterval(20);
		// Keep broadcasting the credentials until exit() clears the flag
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while (running) {
					Neeze.send(ssid, password, networktype);
				}
			}
		}).start();
	}

	@Override
	public void exit() {
		running = false;
		callback = null;
		// helper is still null if startConfig was never called.
		if (helper != null) {
			helper.exit();
		}
	}

}
