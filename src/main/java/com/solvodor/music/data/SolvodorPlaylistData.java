/*
 * Holds one playlist entry both as two public string fields and as a backing JSONObject with
 * file_name and list_name keys. One constructor builds the JSON from the two strings. The other
 * adopts a parsed object and reads the strings from it. constructPlayListItems walks a play_list
 * array through that second constructor and returns null on a null input or any JSONException.
 */
package com.solvodor.music.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolvodorPlaylistData implements Serializable {

	public String mFileName;
	public String mListName;
	public JSONObject mJsonObject;

	public SolvodorPlaylistData(String filename, String listname) {
		mFileName = filename;
		mListName = listname;

		mJsonObject = new JSONObject();
		try {
			mJsonObject.put("file_name", mFileName);
			mJsonObject.put("list_name", mListName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public SolvodorPlaylistData(JSONObject o) {
		try {
			// Assigned before the reads, so toString still has an object to print even when a key
			// is missing and the read throws.
			mJsonObject = o;
			mFileName = mJsonObject.getString("file_name");
			mListName = mJsonObject.getString("list_name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public String toString() {
		// Prints the JSON object only, so later edits to the public fields do not show here.
		return mJsonObject.toString();
	}

	
	public static ArrayList<SolvodorPlaylistData> constructPlayListItems(JSONObject jsonObject) {
		try {
			if (jsonObject == null)
				return null;
			JSONArray items = jsonObject.getJSONArray("play_list");
			if (items == null)
				return null;
			int length = items.length();
			ArrayList<SolvodorPlaylistData> itemArrayList = new ArrayList<SolvodorPlaylistData>(length);
			for (int i = 0; i < length; i++)
				itemArrayList.add(new SolvodorPlaylistData(items.getJSONObject(i)));
			return itemArrayList;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
