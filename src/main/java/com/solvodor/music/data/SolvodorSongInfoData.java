/*
 * Parses the player's current-song state from JSON into text fields such as status, title and
 * artist, and into integer flags for like, radio, queue mode and line-in. Every key is optional.
 * Missing strings stay empty and missing integers stay 0. The isX methods turn the raw integers
 * and the status into booleans, and constructSongs maps a songs array through the JSONObject
 * constructor.
 */
package com.solvodor.music.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolvodorSongInfoData implements Serializable {

	public static final int QUEUE_MODE_CYCLE = 0;
	public static final int QUEUE_MODE_SINGLE = 1;
	public static final int QUEUE_MODE_RANDOM = 2;
	/**
	 * String fields start empty rather than null, so an absent key reads as "" and callers can
	 * compare without null checks.
	 */
	public String mStatus = "";
	public String mTitle = "";
	public String mArtistName = "";
	public String mAlbumName = "";
	public String mCoverUrl = "";
	public String mServiceId = "";
	public String mServiceName = "";
	public String mProgramName = "";
	/**
	 * Integer fields default to 0 when their key is absent; for mQueueMode that means
	 * QUEUE_MODE_CYCLE.
	 */
	public int mIsLike;
	public int mDuration;
	public int mIsRadio;
	public int mQueueMode;
	public int mLineinMode;
	public int mQueueNum;
	public int mQueueIndex;

	/**
	 * Parsing happens outside the try below, so malformed text throws JSONException here instead
	 * of yielding an empty object.
	 */
	public SolvodorSongInfoData(String jsonString) throws JSONException {
		this(new JSONObject(jsonString));
	}

	public SolvodorSongInfoData(JSONObject o) {
		try {
			if (o.has("status")) {
				mStatus = o.getString("status");
			}
			if (o.has("song_name")) {
				mTitle = o.getString("song_name");
			}
			if (o.has("artists_name")) {
				mArtistName = o.getString("artists_name");
			}
			if (o.has("albumsname")) {
				mAlbumName = o.getString("albumsname");
			}
			if (o.has("picture")) {
				mCoverUrl = o.getString("picture");
			}
			if (o.has("service_id")) {
				mServiceId = o.getString("service_id");
			}
			if (o.has("service_name")) {
				mServiceName = o.getString("service_name");
			}
			if (o.has("program_name")) {
				mProgramName = o.getString("program_name");
			}
			if (o.has("like")) {
				mIsLike = o.getInt("like");
			}
			if (o.has("duration")) {
				mDuration = o.getInt("duration");
			}
			if (o.has("is_radio")) {
				mIsRadio = o.getInt("is_radio");
			}
			if (o.has("queue_mode")) {
				mQueueMode = o.getInt("queue_mode");
			}
			if (o.has("linein_mode")) {
				mLineinMode = o.getInt("linein_mode");
			}
			if (o.has("queue_num")) {
				mQueueNum = o.getInt("queue_num");
			}
			if (o.has("queue_index")) {
				mQueueIndex = o.getInt("queue_index");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean isPlay() {
		// True only for the exact status "play"; any other value, including the default "", counts
		// as not playing.
		return "play".equals(this.mStatus);
	}

	public boolean isLike() {
		// Only the value 1 counts: 0, 2 or a missing key all give false. isRadio and isLinein
		// follow the same rule.
		return mIsLike == 1;
	}

	public boolean isRadio() {
		return mIsRadio == 1;
	}

	public boolean isQueueCycle() {
		return mQueueMode == QUEUE_MODE_CYCLE;
	}

	public boolean isQueueSingle() {
		return mQueueMode == QUEUE_MODE_SINGLE;
	}

	public boolean isQueueRandom() {
		return mQueueMode == QUEUE_MODE_RANDOM;
	}

	public boolean isLinein() {
		return mLineinMode == 1;
	}

	public String toString() {
		// Leaves out the cover, like, duration, queue and line-in fields.
		return "mStatus:" + mStatus + " mTitle:" + mTitle + " mArtistName:"
				+ mArtistName + " mAlbumName:" + mAlbumName + " mServiceId:"
				+ mServiceId + " mServiceName:" + mServiceName
				+ " mProgramName:" + mProgramName + " mIsRadio:" + mIsRadio;
	}

	public static ArrayList<SolvodorSongInfoData> constructSongs(String s) {
		try {
			JSONObject jsonObject = new JSONObject(s);
			// A missing songs key throws and yields null, and one bad element discards the whole
			// list.
			JSONArray items = jsonObject.getJSONArray("songs");
			if (items == null)
				return null;
			int length = items.length();
			ArrayList<SolvodorSongInfoData> songs = new ArrayList<SolvodorSongInfoData>(
					length);
			for (int i = 0; i < length; i++)
				songs.add(new SolvodorSongInfoData(items.getJSONObject(i)));
			return songs;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
