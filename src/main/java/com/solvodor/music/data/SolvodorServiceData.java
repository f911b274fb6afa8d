/*
 * Parses a services array from JSON text into service records holding an id, a name, an icon URL
 * and an authentication flag. Every key is optional and an absent key leaves its field null. The
 * flag is kept as raw text and read only through isNeedAuth. constructServices returns null on
 * malformed text, on a missing array or on any bad element.
 */
package com.solvodor.music.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolvodorServiceData implements Serializable {

	/**
	 * Kept as the raw string and exposed only through isNeedAuth.
	 */
	private String needAuth;
	public String mId;
	public String mName;
	public String mIconUrl;

	/**
	 * Leaves every field null, so isNeedAuth returns false.
	 */
	public SolvodorServiceData() {
		
	}
	public SolvodorServiceData(JSONObject o) {
		try {
			if (o.has("need_authentication")) {
				needAuth = o.getString("need_authentication");
			}
			if (o.has("id")) {
				mId = o.getString("id");
			}
			if (o.has("name")) {
				mName = o.getString("name");
			}
			if (o.has("icon")) {
				mIconUrl = o.getString("icon");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean isNeedAuth() {
		// Exact, case-sensitive match: "true" gives true, while "True", "1" or a missing key give
		// false.
		return "true".equals(needAuth);
	}
	
	@Override
	public String toString() {
		return "needAuth:" + needAuth + "mId:" + mId + "mName:" + mName
				+ "mIconUrl:" + mIconUrl;
	}

	public static ArrayList<SolvodorServiceData> constructServices(String s) {
		try {
			JSONObject jsonObject = new JSONObject(s);
			// Text that fails to parse or lacks a services array ends in the catch with a null
			// result.
			JSONArray items = jsonObject.getJSONArray("services");
			if (items == null)
				return null;
			int length = items.length();
			ArrayList<SolvodorServiceData> services = new ArrayList<SolvodorServiceData>(
					length);
			for (int i = 0; i < length; i++)
				services.add(new SolvodorServiceData(items.getJSONObject(i)));
			return services;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
