/*
 * Copies playCommand, cover, title and subTitle from a JSON object into public fields, leaving any
 * absent key null; unlike its neighbours it is not Serializable and has no list builder.
 */
package com.solvodor.music.data;

import org.json.JSONException;
import org.json.JSONObject;

public class SolvodorQuickListData {

	public String mPlaycommand;
	public String mCoverUrl;
	public String mTitle;
	public String mSubTitle;

	public SolvodorQuickListData(JSONObject o) {
		try {
			if (o.has("playCommand")) {
				mPlaycommand = o.getString("playCommand");
			}
			if (o.has("cover")) {
				mCoverUrl = o.getString("cover");
			}
			if (o.has("title")) {
				mTitle = o.getString("title");
			}
			if (o.has("subTitle")) {
				mSubTitle = o.getString("subTitle");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
