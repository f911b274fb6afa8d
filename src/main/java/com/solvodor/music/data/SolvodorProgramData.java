/*
 * Turns a JSON reply holding a programs array into a list of program records. Each record copies
 * up to seven optional string keys and leaves any absent one null. constructPrograms parses the
 * text and hands the object to constructChannels, which walks the array. Either method returns
 * null on any JSONException instead of throwing.
 */
package com.solvodor.music.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolvodorProgramData implements Serializable {

	public static final int RATE_CHANNEL_ID = -3;

	public String mId;
	public String mName;
	public String mDesc;
	public String mPicUrl;
	public String mUrl;
	public String mServiceId;
	public String mServiceName;

	public SolvodorProgramData(JSONObject o) {
		try {
			// Each key is guarded with has, so a missing key leaves its field null without
			// aborting the reads that follow.
			if (o.has("program_id")) {
				mId = o.getString("program_id");
			}
			if (o.has("program_name")) {
				mName = o.getString("program_name");
			}
			if (o.has("program_desc")) {
				mDesc = o.getString("program_desc");
			}
			if (o.has("program_picture")) {
				mPicUrl = o.getString("program_picture");
			}
			if (o.has("program_url")) {
				mUrl = o.getString("program_url");
			}
			if (o.has("service_id")) {
				mServiceId = o.getString("service_id");
			}
			if (o.has("service_name")) {
				mServiceName = o.getString("service_name");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		// Labels run together with no separators: id 7 and name Jazz give "mId:7mName:Jazz" and so
		// on.
		return "mId:" + mId + "mName:" + mName + "mDesc:" + mDesc + "mPicUrl:"
				+ mPicUrl + "mUrl:" + mUrl + "mServiceId:" + mServiceId
				+ "mServiceName:" + mServiceName;
	}

	public static ArrayList<SolvodorProgramData> constructPrograms(String s) {
		try {
			JSONObject jsonObject = new JSONObject(s);
			return constructChannels(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static ArrayList<SolvodorProgramData> constructChannels(
			JSONObject jsonObject) {
		try {
			if (jsonObject == null)
				return null;
			// A missing programs key throws here and the method returns null.
			JSONArray items = jsonObject.getJSONArray("programs");
			if (items == null)
				return null;
			int length = items.length();
			ArrayList<SolvodorProgramData> programs = new ArrayList<SolvodorProgramData>(
					length);
			// One bad element throws out of the loop, so the whole call returns null rather than a
			// partial list.
			for (int i = 0; i < length; i++)
				programs.add(new SolvodorProgramData(items.getJSONObject(i)));
			return programs;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
