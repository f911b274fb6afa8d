/*
 * Reads a slaves array from a JSON object into records of group id, master SSID, slave name, IP
 * and UDN. All five keys are required. constructItems returns null when the input is null, has no
 * slaves key or contains a bad element, and returns an empty list for an empty array.
 */
package com.solvodor.music.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolvodorSlaveDeviceData implements Serializable {

	public int mGroupId;
	public String mMasterSSID;
	public String mSlaveName;
	public String mSlaveIp;
	public String mSlaveUdn;
	

	public SolvodorSlaveDeviceData(JSONObject o) {
		try {
			// The keys are read in this order, so the first missing one throws and leaves that
			// field and every later one at null or 0. For example, with no slave_name, mSlaveName,
			// mSlaveIp and mSlaveUdn stay null.
			mGroupId = o.getInt("group_id");
			mMasterSSID = o.getString("master_ssid");
			mSlaveName = o.getString("slave_name");
			mSlaveIp = o.getString("slave_ip");
			mSlaveUdn = o.getString("slave_udn");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String toString() {
		// Includes only the group id, the master SSID and the slave name.
		return "mGroupId:" + mGroupId + "mSlaveId:" + mMasterSSID
				+ "mSlaveName:" + mSlaveName;
	}
	
	public static ArrayList<SolvodorSlaveDeviceData> constructItems(JSONObject
			jsonObject) {
		try {
			if (jsonObject == null)
				return null;
			
			// A missing key returns null here, which differs from an empty array; that case yields
			// an empty list.
			if(!jsonObject.has("slaves"))
				return null;
			
			JSONArray items = jsonObject.getJSONArray("slaves");
			if (items == null)
				return null;
			int length = items.length();
			ArrayList<SolvodorSlaveDeviceData> itemArrayList = new ArrayList<SolvodorSlaveDeviceData>(length);
			for (int i = 0; i < length; i++)
				itemArrayList.add(new SolvodorSlaveDeviceData(items.getJSONObject(i)));
			return itemArrayList;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
}
