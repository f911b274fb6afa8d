/*
 * Discovers devices by listening on UDP port 10020 for JSON datagrams; each one carrying a "mac"
 * not already listed becomes a SolvodorDeviceInfoData and a SolvodorDeviceAgent, and the app is
 * handed the whole agent list. The lists and the selected agent are guarded by this object's
 * monitor, shared by the reader thread, searchDevices and the selection methods. Each constructor
 * call replaces the instance that getInstance returns.
 */
package com.solvodor.music.agent;

import android.content.Context;

import com.solvodor.music.data.SolvodorDeviceInfoData;
import com.solvodor.music.data.SolvodorSongInfoData;
import com.solvodor.music.data.SolvodorSongTypeData;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SolvodorUDPAgent {
	private DatagramSocket socket;
	
	public Context mContext;
	/**
	 * onDeviceListChanged is called on the reader thread.
	 */
	public AppAgent mAppAgent;
	private ReadThread readThread;
	
	private SolvodorDeviceAgent selectedDeviceAgent;
	
	private ArrayList<SolvodorDeviceInfoData> deviceInfoList = new ArrayList<SolvodorDeviceInfoData>();
	private ArrayList<SolvodorDeviceAgent> deviceAgentList = new ArrayList<SolvodorDeviceAgent>();
	
	public static interface AppAgent{
		public void onDeviceListChanged(ArrayList<SolvodorDeviceAgent> deviceAgentList);
		public void receiveSongQueue(SolvodorDeviceAgent agent,ArrayList<SolvodorSongTypeData> songTypeList);
		public void receiveSongInfo(SolvodorDeviceAgent agent,SolvodorSongInfoData songInfo);
		public void receiveGetPosition(SolvodorDeviceAgent agent,int curPos,int duration);
		public void receiveGetVolume(SolvodorDeviceAgent agent,int volume);
		public void receiveSetVolume(SolvodorDeviceAgent agent,int volume);
		public void receiveDeviceName(SolvodorDeviceAgent agent,String deviceName);
		public void receiveListInfo(SolvodorDeviceAgent agent);
		public void receiveQueueMode(int queueMode);
		public void receiveDeviceMusic(SolvodorDeviceAgent agent,ArrayList<SolvodorSongTypeData> songTypeList);
		public void receiveUserCommand(String user_cmd, String user_args);
	}
	
	public SolvodorUDPAgent(Context context,AppAgent appAgent){
		mContext = context;
		mAppAgent = appAgent;
		instance = this;
	}
	
	/**
	 * Starts a reader only when none is set; the reader clears the field when it ends, so a later
	 * call restarts discovery.
	 */
	public void connect(){
    	if(readThread == null){
    		readThread = new ReadThread();
    		readThread.start();
    	}
    }
    
    /**
     * On failure socket stays null and the reader ends without receiving.
     */
    private synchronized void openSocket(){
    	try {
    		if(socket == null || socket.isConnected() == false || socket.isClosed()){
		    	socket = new DatagramSocket(10020);
    		}
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public void stopSocket(){
    	try {
    		if(socket != null){
    			socket.close();
    			socket = null;
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * An interrupt does not unblock receive; closing the socket in stopSocket does, by making it
     * throw.
     */
    public void exit(){
    	if(readThread != null){
    		readThread.interrupt();
    		readThread = null;
    	}
    	stopSocket();
    }
    
    private class ReadThread extends Thread {
    	
    	public ReadThread(){
    	}
    	
    	public void run() {
    		super.run();
    		byte[] buff = new byte[1024*10];
    		DatagramPacket packet = new DatagramPacket(buff,buff.length);
    		
    		openSocket();
    		try{
    			// stopSocket sets socket to null, ending the loop.
    			while(socket != null){
    				socket.receive(packet);
    				int length = packet.getLength();
    				// Decoded with the platform default charset.
    				String data = new String(buff,0,length);
    				JSONObject joData;
    				try {
    					joData = new JSONObject(data);
    				} catch (JSONException e) {
    					// Not an announcement: wait for the next datagram
    					e.printStackTrace();
    					continue;
    				}
    				if (!joData.has("mac")) {
    					// Not an announcement either: a speaker is known by its mac
    					continue;
    				}
    				SolvodorDeviceInfoData infoData = new SolvodorDeviceInfoData(joData);
    				// A device is listed once: a datagram whose mac matches a listed one is
    				// ignored even if its other fields differ.
    				synchronized (SolvodorUDPAgent.this) {
    					boolean known = false;
    					for (SolvodorDeviceInfoData listedData : deviceInfoList) {
    						if(listedData.getDeviceMac().equals(infoData.getDeviceMac())){
    							known = true;
    						}
    					}
    					if(known == false){
    						deviceInfoList.add(infoData);
    						SolvodorDeviceAgent agent = new SolvodorDeviceAgent(infoData);
    						deviceAgentList.add(agent);
    						// The live list is passed, and the callback runs while the monitor is
    						// held.
    						mAppAgent.onDeviceListChanged(deviceAgentList);
    					}
    				}
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		if (readThread == this) {
    			// Let the next connect() start a new reader
    			readThread = null;
    		}
        }
    }
    
    private static SolvodorUDPAgent instance;
	/**
	 * Returns the most recently constructed agent, or null before any.
	 */
	public static synchronized SolvodorUDPAgent getInstance(){
		return instance;
	}
	
	public void setSelectDeviceAgent(SolvodorDeviceAgent _deviceAgent){
		synchronized (this) {
			selectedDeviceAgent = _deviceAgent;
		}
	}
	
	public SolvodorDeviceAgent getSelectDeviceAgent(){
		synchronized (this) {
			// With nothing selected, the first discovered device becomes the selection.
			if(selectedDeviceAgent == null && deviceAgentList.size() > 0){
				SolvodorDeviceAgent deviceAgent = deviceAgentList.get(0);
				setSelectDeviceAgent(deviceAgent);
			}
		}
		return selectedDeviceAgent;
	}
	
	/**
	 * Returns the live list, which the reader thread can add to.
	 */
	public ArrayList<SolvodorDeviceAgent> getDeviceAgentList(){
		return deviceAgentList;
	}
	
	/**
	 * Emptying the lists lets devices that announce again be re-added; the app is not told and the
	 * selection is kept.
	 */
	public void searchDevices(){
		synchronized (this) {
			deviceInfoList.clear();
			deviceAgentList.clear();
		}
	}
	
	public void connectAllDevices(){
		// Reads the list without the monitor.
		for (int i = 0; i < deviceAgentList.size(); i++) {
			SolvodorDeviceAgent deviceAgent = deviceAgentList.get(i);
			deviceAgent.connect();
		}
	}

}
