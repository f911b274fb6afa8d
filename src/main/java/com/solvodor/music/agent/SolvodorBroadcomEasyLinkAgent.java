package com.solvodor.music.agent;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.broadcom.neeze.Neeze;

public class SolvodorBroadcomEasyLinkAgent extends SolvodorAbstractEasyLinkAgent {

	private EasyLinkCallBack callback = null;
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
		// Calls made while running are ignored; exit() must clear the flag before another run can
		// start.
		if (running) {
			return;
		}
		
		// Final copies let the anonymous send thread read these arguments.
		final String localSsid = ssid;
		final String localPassword = password;
		final int authType = networktype;
		// Set before the send thread starts, or its while check would end the loop at once.
		running = true;
		WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		multicastLock = manager.createMulticastLock("multicast.test");
		multicastLock.acquire();
		helper = new SolvodorUdpHelperAgent(callback);
		Thread rev = new Thread(helper);
		rev.start();
		
		multicastLock.release();
		Neeze.SetPacketInterval(20);
		// Keep broadcasting the credentials until exit() clears the flag
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while (running) {
					Neeze.send(localSsid, localPassword, authType);
				}
			}
		}).start();
	}

	@Override
	public void exit() {
		running = false;
		callback = null;
		if (helper != null) {
			helper.exit();
		}
	}

}
