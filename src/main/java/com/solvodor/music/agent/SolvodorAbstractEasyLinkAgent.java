/*
 * Defines how Wi-Fi credentials are sent: startConfig begins with an SSID, password and network
 * type, exit stops it, and EasyLinkCallBack reports progress and results.
 */
package com.solvodor.music.agent;

public abstract class SolvodorAbstractEasyLinkAgent {

	public static interface EasyLinkCallBack {
		public abstract void onConfigStart();
		public abstract void onConfigStop();
		public abstract void onConfigSuccess();
		public abstract void onConfigFail();
		public abstract void onConfigTimeout();
		public abstract void onNoWifiError();
		public abstract void onPasswordError();
		/**
		 * Reports progress as the current send index out of a total.
		 */
		public abstract void onSending(int index, int ofTotal);
	}
	
	public abstract void startConfig(String ssid, String password, int networktype);
	public abstract void exit();
	
}
