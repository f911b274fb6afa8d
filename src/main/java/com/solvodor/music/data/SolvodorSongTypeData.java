/*
 * Reads list entries that arrive in three JSON shapes into one record type. An object with
 * song_name is read as a song. An object with trackId is read as a track with differently named
 * keys. Anything else is read from generic id, name, img, user and url keys and may carry a nested
 * list. constructItems finds the array under one of several keys and maps each element through the
 * JSONObject constructor. The first constructor builds a song by hand and stores matching JSON
 * text, which toString returns.
 */
package com.solvodor.music.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolvodorSongTypeData implements Serializable {

	public String mId;
	public String mName;
	public String mUrl;
	public String mArtistName;
	public String mAlbumName;
	public String mCoverUrl;
	public String mType;
	public int mIsLike;
	public int mDuration;
	public String mSsid;
	public String mJsonString;
	public ArrayList<SolvodorSongTypeData> mItemList;

	/**
	 * Stores the values twice, as fields and as JSON text under the same keys the song_name branch
	 * reads, so the toString output can be parsed back into a song with the same fields.
	 */
	public SolvodorSongTypeData(String id, String ssid, String name, String url,
			String artist, String album, String coverUrl, int like, int duration) {
		JSONObject o = new JSONObject();
		try {
			o.put("song_id", id);
			o.put("ssid", ssid);
			o.put("song_name", name);
			o.put("songurl", url);
			o.put("artists_name", artist);
			o.put("albumsname", album);
			o.put("picture", coverUrl);
			o.put("like", like);
			o.put("duration", duration);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mJsonString = o.toString();
		mId = id;
		mSsid = ssid;
		mName = name;
		mUrl = url;
		mArtistName = artist;
		mAlbumName = album;
		mCoverUrl = coverUrl;
		mIsLike = like;
		mDuration = duration;
		mType = "song";
	}

	public SolvodorSongTypeData(JSONObject o) {
		try {
			// Captured before any branch, so toString returns the input JSON whichever shape
			// matched, even if a later read throws.
			mJsonString = o.toString();
			
			// The shape is chosen by the first marker found: song_name wins over trackId, and an
			// object with neither falls through to the generic keys. The early returns keep a song
			// from also picking up id, name or url.
			if (o.has("song_name")) {
				if (o.has("song_id")) {
					mId = o.getString("song_id");
				}
				if (o.has("ssid")) {
					mSsid = o.getString("ssid");
				}
				if (o.has("song_name")) {
					mName = o.getString("song_name");
				}
				if (o.has("songurl")) {
					mUrl = o.getString("songurl");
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
				if (o.has("like")) {
					mIsLike = o.getInt("like");
				}
				if (o.has("duration")) {
					mDuration = o.getInt("duration");
				}
				mType = "song";
				return;
			}
			
			if (o.has("trackId")) {
				if (o.has("trackId")) {
					mId = o.getString("trackId");
				}
				if (o.has("title")) {
					mName = o.getString("title");
				}
				if (o.has("playUrl64")) {
					mUrl = o.getString("playUrl64");
				}
				if (o.has("nickname")) {
					mArtistName = o.getString("nickname");
				}
				if (o.has("albumTitle")) {
					mAlbumName = o.getString("albumTitle");
				}
				if (o.has("coverMiddle")) {
					mCoverUrl = o.getString("coverMiddle");
				}
				if (o.has("duration")) {
					// The value may carry a fraction: "215.73" is cut at the last dot to "215" and
					// parsed to 215. A non-numeric value throws NumberFormatException, which the
					// JSONException catch does not handle.
					String sdur = o.getString("duration");
					if (sdur.contains("."))
						sdur = sdur.substring(0, sdur.lastIndexOf("."));
					mDuration = Integer.parseInt(sdur);
				}
				mType = "song";
				return;
			}
			
			if (o.has("albums")) {
				// Given o itself, so the nested list comes from o's own items, data, list, songs
				// or docs array; the albums value is not read.
				mItemList = constructItems(o);
			}

			// Generic entries leave mType null, which is what separates them from the two song
			// shapes.
			if (o.has("id")) {
				mId = o.getString("id");
			}
			if (o.has("name")) {
				mName = o.getString("name");
			}
			if (o.has("img")) {
				mCoverUrl = o.getString("img");
			}
			if (o.has("user")) {
				mArtistName = o.getString("user");
			}
			if (o.has("url")) {
				mUrl = o.getString("url");
			}
			if (o.has("duration")) {
				mDuration = o.getInt("duration");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return mJsonString;
	}

	public static ArrayList<SolvodorSongTypeData> constructItems(
			JSONObject jsonObject) {
		try {
			if (jsonObject == null)
				return null;
			JSONArray items = null;
			// Keys are tried in this order and only the first one present is used; if none is
			// present the result is null.
			if (jsonObject.has("items")) {
				items = jsonObject.getJSONArray("items");
			} else if (jsonObject.has("data")) {
				items = jsonObject.getJSONArray("data");
			} else if (jsonObject.has("list")) {
				items = jsonObject.getJSONArray("list");
			} else if (jsonObject.has("songs")) {
				items = jsonObject.getJSONArray("songs");
			}else if (jsonObject.has("docs")) {
				items = jsonObject.getJSONArray("docs");
			}
			if (items == null)
				return null;
			int length = items.length();
			ArrayList<SolvodorSongTypeData> itemArrayList = new ArrayList<SolvodorSongTypeData>(
					length);
			for (int i = 0; i < length; i++)
				itemArrayList.add(new SolvodorSongTypeData(items
						.getJSONObject(i)));
			return itemArrayList;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
