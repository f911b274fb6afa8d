/*
 * Parses account records linking a user to a service from JSON. Each record needs service_id,
 * service_name, user_name and user_id, and may have a profileUrl. The String overload of
 * constructUserInfos parses the text and delegates to the JSONObject overload, which walks a
 * user_infos array. Both overloads return null on any failure.
 */
package com.solvodor.music.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolvodorUserInfoData implements Serializable {

	public String serviceId;
	public String serviceName;
	public String userName;
	public String userId;
	public String profileUrl;

	/**
	 * Leaves every field null.
	 */
	public SolvodorUserInfoData() {
		
	}
	public SolvodorUserInfoData(String jsonString) throws JSONException {
		// The parse sits outside the other constructor's try, so unparsable text reaches the
		// caller as a JSONException.
		this(new JSONObject(jsonString));
	}
	
	public SolvodorUserInfoData(JSONObject object) {
		try {
			// The four keys are read in order and each is required: a missing user_name leaves
			// userName and userId null. Only profileUrl is optional.
			this.serviceId = object.getString("service_id");
			this.serviceName = object.getString("service_name");
			this.userName = object.getString("user_name");
			this.userId = object.getString("user_id");
			if (object.has("profileUrl")) {
				this.profileUrl = object.getString("profileUrl");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static ArrayList<SolvodorUserInfoData> constructUserInfos(String s) {
		try {
			JSONObject jsonObject = new JSONObject(s);
			// Parse failures here and in the overload below both come back as null, never as an
			// exception.
			return constructUserInfos(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static ArrayList<SolvodorUserInfoData> constructUserInfos(
			JSONObject jsonObject) {
		try {
			if (jsonObject == null)
				return null;
			JSONArray items = jsonObject.getJSONArray("user_infos");
			if (items == null)
				return null;
			
			int length = items.length();
			ArrayList<SolvodorUserInfoData> infos = new ArrayList<SolvodorUserInfoData>(
					length);
			// One bad element throws out of the loop and discards the whole list.
			for (int i = 0; i < length; i++)
				infos.add(new SolvodorUserInfoData(items.getJSONObject(i)));
			
			return infos;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String toString() {
		return "serviceId:" + serviceId + " serviceName:" + serviceName
				+ " userName:" + userName + " userId:" + userId
				+ " profileUrl:" + profileUrl;
	}
}
