/*
 * Represents a recommended radio group with an id, a name and its song list, and can parse a
 * "groups" array into a list of groups. Each group hands its own JSON object to
 * SolvodorSongTypeData.constructItems to build the songs.
 */
package com.solvodor.music.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 猜你喜欢 智能电台对象
 */
public class SolvodorGroupData implements Serializable {
	/* 猜你喜欢电台id */
	public static final int RATE_CHANNEL_ID = -3;

	/* 智能电台id */
	public String mId;
	/* 智能电台 标题 */
	public String mName;
	/* 智能电台 歌曲列表 */
	public ArrayList<SolvodorSongTypeData> mItemList;

	/**
	 * group_id and group_name are required. If either is missing, the catch prints the error and
	 * the song list is not built, so mItemList stays null.
	 */
	public SolvodorGroupData(JSONObject json) {
		try {
			/* 获取 智能电台id */
			mId = json.getString("group_id");
			/* 获取 智能电台 标题 */
			mName = json.getString("group_name");
			/* 获取 智能电台 歌曲列表 */
			mItemList = SolvodorSongTypeData.constructItems(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String toString() {
		return "mSongId:" + mId + " mName:" + mName + " mItemList:" + mItemList;
	}

	/* 将服务端返回JSONObject数据对象 解析成 SolvodorGroupData对象的集合 */
	public static ArrayList<SolvodorGroupData> constructGroups(JSONObject json) {
		// Returns null for null input, a missing "groups" key or an element that is not an object;
		// an empty array gives an empty list.
		ArrayList<SolvodorGroupData> itemList = null;
		JSONArray groupsArray = null;

		try {
			if (null == json) {
				return null;
			}

			groupsArray = json.getJSONArray("groups");
			if (null == groupsArray) {
				return null;
			}

			int length = groupsArray.length();
			int index = 0;

			itemList = new ArrayList<SolvodorGroupData>(length);

			while (index < length) {
				itemList.add(new SolvodorGroupData(groupsArray.getJSONObject(index)));

				++index;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			itemList = null;
		}

		return itemList;
	}
}
