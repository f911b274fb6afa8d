/*
 * Parses song entries from a server JSON string into objects with public fields.
 * constructSongsList reads the "songlist" array and builds one object per element with the
 * JSONObject constructor, which copies whichever known keys are present. toString prints a subset
 * of the fields for logging.
 */
package com.solvodor.music.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 免费听 歌曲数据对象
 */
public class SolvodorFreeMusicSongData implements Serializable {

	/* 歌手id */
	public int artist_id;
	/* 所有歌手唯一标识 */
	public String all_artist_ting_uid;
	/* 所有歌手id */
	public String all_artist_id;
	/* 语种 */
	public String language;
	/* 音乐发布时间 */
	public String publishtime;
	/* 唱片编号 */
	public int album_no;
	/* 唱片大封面 */
	public String pic_big;
	/* 唱片小封面 */
	public String pic_small;
	/* 国籍 */
	public String country;
	/* 地域 */
	public int area;
	/* 歌词lrc文件下载地址 */
	public String lrclink;
	/* 热度 */
	public int hot;
	/* 歌曲时长 */
	public int file_duration;
	/* 歌曲是否可用 */
	public int del_status;
	/* 资源类型 */
	public int resource_type;
	/* 歌曲录入方式 */
	public int copy_type;
	/* 是否有关联歌曲 */
	public int relate_status;
	/* 最高码率 */
	public int all_rate;
	/* 是否有移动端MV */
	public int has_mv_mobile;
	/* learn */
	public int learn;
	/* 是否有MV */
	public int has_mv;
	/* 票务id */
	public int piao_id;
	/* 是否有高品质 */
	public int havehigh;
	/* 是否首发 */
	public int is_first_publish;
	/* 歌曲ID */
	public long song_id;
	/* 是否收费 */
	public int charge;
	/* toneid */
	public long toneid;
	/* 歌名 */
	public String title;
	/* 歌手唯一标识 */
	public long ting_uid;
	/* 歌手 */
	public String author;
	/* 专辑ID */
	public long album_id;
	/* 专辑 */
	public String album_title;

	/**
	 * Every key is optional, and an absent one leaves its field 0 or null. The reads run in the
	 * order written, and one try covers them all. If, say, "hot" holds text that is not a number,
	 * getInt throws, the catch prints it, and file_duration and every field read after it keep
	 * their defaults, while earlier fields stay filled.
	 */
	public SolvodorFreeMusicSongData(JSONObject json) {
		try {
			if (json.has("artist_id")) {
				artist_id = json.getInt("artist_id");
			}

			if (json.has("all_artist_ting_uid")) {
				all_artist_ting_uid = json.getString("all_artist_ting_uid");
			}

			if (json.has("all_artist_id")) {
				all_artist_id = json.getString("all_artist_id");
			}

			if (json.has("language")) {
				language = json.getString("language");
			}

			if (json.has("publishtime")) {
				publishtime = json.getString("publishtime");
			}

			if (json.has("album_no")) {
				album_no = json.getInt("album_no");
			}

			if (json.has("pic_big")) {
				pic_big = json.getString("pic_big");
			}

			if (json.has("pic_small")) {
				pic_small = json.getString("pic_small");
			}

			if (json.has("country")) {
				country = json.getString("country");
			}

			if (json.has("area")) {
				area = json.getInt("area");
			}

			if (json.has("lrclink")) {
				lrclink = json.getString("lrclink");
			}

			if (json.has("hot")) {
				hot = json.getInt("hot");
			}

			if (json.has("file_duration")) {
				file_duration = json.getInt("file_duration");
			}

			if (json.has("del_status")) {
				del_status = json.getInt("del_status");
			}

			if (json.has("resource_type")) {
				resource_type = json.getInt("resource_type");
			}

			if (json.has("copy_type")) {
				copy_type = json.getInt("copy_type");
			}

			if (json.has("relate_status")) {
				relate_status = json.getInt("relate_status");
			}

			if (json.has("has_mv_mobile")) {
				has_mv_mobile = json.getInt("has_mv_mobile");
			}

			if (json.has("toneid")) {
				// toneid, song_id, ting_uid and album_id are read as long; the other numbers are
				// read as int.
				toneid = json.getLong("toneid");
			}

			if (json.has("song_id")) {
				song_id = json.getLong("song_id");
			}

			if (json.has("title")) {
				title = json.getString("title");
			}

			if (json.has("ting_uid")) {
				ting_uid = json.getLong("ting_uid");
			}

			if (json.has("author")) {
				author = json.getString("author");
			}

			if (json.has("album_id")) {
				album_id = json.getLong("album_id");
			}

			if (json.has("album_title")) {
				album_title = json.getString("album_title");
			}

			if (json.has("is_first_publish")) {
				is_first_publish = json.getInt("is_first_publish");
			}

			if (json.has("havehigh")) {
				havehigh = json.getInt("havehigh");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the text is not valid JSON, when "songlist" is missing (getJSONArray
	 * throws), or when an element is not an object. An empty array gives an empty list, with
	 * capacity preset to its length.
	 */
	public static ArrayList<SolvodorFreeMusicSongData> constructSongsList(String infoJson) {
		JSONObject arrayJson = null;
		JSONArray array = null;
		ArrayList<SolvodorFreeMusicSongData> list = null;
		try {
			arrayJson = new JSONObject(infoJson);
			array = arrayJson.getJSONArray("songlist");
			if (array == null) {
				return null;
			}

			int length = array.length();
			int index = 0;

			list = new ArrayList<SolvodorFreeMusicSongData>(length);
			while (index < length) {
				list.add(new SolvodorFreeMusicSongData(array.getJSONObject(index)));

				++index;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}

		return list;
	}

	public String toString() {
		return "artist_id = " + artist_id + ", all_artist_ting_uid = "
				+ all_artist_ting_uid + ", all_artist_id = " + all_artist_id + ", language = "
				+ language + ", publishtime = " + publishtime + ", album_no = " + album_no
				+ ", pic_big = " + pic_big + ", pic_small = " + pic_small + ", country = "
				+ country + ", area = " + area + ", file_duration = " + file_duration
				+ "resource_type = " + resource_type + ", copy_type = " + copy_type
				+ ", song_id = " + song_id + ", title = " + title + ", ting_uid = " + ting_uid
				+ ", author = " + author + ", album_title = " + album_title;
	}

}
