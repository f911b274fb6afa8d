/*
 * Copies one singer row from a database Cursor into public fields, and toString formats them for
 * logging. The constructor reads columns by name from the cursor's current row, so the caller
 * positions the cursor first and keeps ownership of it.
 */
package com.solvodor.music.data;

import android.database.Cursor;

import java.io.Serializable;
import java.util.Date;

/*
 * 免费听 歌手对象
 */
public class SolvodorFreeMusicSingerData implements Serializable {

	/* 歌手唯一标识id */
	public long ting_uid;
	/* 歌手名字 */
	public String name;
	/* 首字母 */
	public String firstchar;
	/* 性别 */
	public int gender;
	/* 地区 */
	public int area;
	/* 国籍 */
	public String country;
	/* 头像 */
	public String avatar_big;
	/* 头像 */
	public String avatar_middle;
	/* 头像 */
	public String avatar_small;
	/* 头像 */
	public String avatar_mini;
	/* 星座 */
	public String constellation;
	/* 身高 */
	public float stature;
	/* 体重 */
	public float weight;
	/* 血型 */
	public String bloodtype;
	/* 所属公司 */
	public String company;
	/* 简介 */
	public String intro;
	/* 专辑总数 */
	public int albums_total;
	/* 歌曲总数 */
	public int songs_total;
	/* 生日 */
	public Date birth;
	/* 歌手主页 */
	public String url;
	/* 歌手id */
	public int artist_id;
	/* 歌手写真图 */
	public String avatar_s180;
	/* 歌手写真图 */
	public String avatar_s500;
	/* 歌手写真图 */
	public String avatar_s1000;
	/* 票务id */
	public int piao_id;

	/**
	 * Each column is found with getColumnIndex, which returns -1 when the cursor lacks that name.
	 * So the query has to supply every column read below. birth is the only field this constructor
	 * does not read, so it keeps whatever value other code assigns, and null if none does.
	 */
	public SolvodorFreeMusicSingerData(Cursor cursor) {
		ting_uid = cursor.getLong(cursor.getColumnIndex("ting_uid"));
		name = cursor.getString(cursor.getColumnIndex("name"));
		firstchar = cursor.getString(cursor.getColumnIndex("firstchar"));
		gender = cursor.getInt(cursor.getColumnIndex("gender"));
		area = cursor.getInt(cursor.getColumnIndex("area"));
		country = cursor.getString(cursor.getColumnIndex("country"));
		avatar_big = cursor.getString(cursor.getColumnIndex("avatar_big"));
		avatar_middle = cursor.getString(cursor.getColumnIndex("avatar_middle"));
		avatar_small = cursor.getString(cursor.getColumnIndex("avatar_small"));
		avatar_mini = cursor.getString(cursor.getColumnIndex("avatar_mini"));
		constellation = cursor.getString(cursor.getColumnIndex("constellation"));
		stature = cursor.getFloat(cursor.getColumnIndex("stature"));
		weight = cursor.getFloat(cursor.getColumnIndex("weight"));
		bloodtype = cursor.getString(cursor.getColumnIndex("bloodtype"));
		company = cursor.getString(cursor.getColumnIndex("company"));
		intro = cursor.getString(cursor.getColumnIndex("intro"));
		albums_total = cursor.getInt(cursor.getColumnIndex("albums_total"));
		songs_total = cursor.getInt(cursor.getColumnIndex("songs_total"));
		url = cursor.getString(cursor.getColumnIndex("url"));
		artist_id = cursor.getInt(cursor.getColumnIndex("artist_id"));
		avatar_s180 = cursor.getString(cursor.getColumnIndex("avatar_s180"));
		avatar_s500 = cursor.getString(cursor.getColumnIndex("avatar_s500"));
		avatar_s1000 = cursor.getString(cursor.getColumnIndex("avatar_s1000"));
		piao_id = cursor.getInt(cursor.getColumnIndex("piao_id"));
	}

	public String toString() {
		return "ting_uid = " + ting_uid + ", name = " + name + ", firstchar = " + firstchar
				+ ", gender = " + gender + ", area = " + area + ", country = " + country
				+ ", avatar_big = " + avatar_big + ", avatar_middle = " + avatar_middle
				+ ", avatar_small = " + avatar_small + ", avatar_mini = " + avatar_mini
				+ ", constellation = " + constellation + "stature = " + stature + ", weight = "
				+ weight + ", bloodtype = " + bloodtype + ", company = " + company + ", intro = "
				+ intro + ", albums_total = " + albums_total + ", songs_total = " + songs_total
				+ ", birth = " + birth + ", url" + url + ", artist_id = " + artist_id
				+ ", avatar_s180 = " + avatar_s180 + ", avatar_s500" + avatar_s500
				+ ", avatar_s1000 = " + avatar_s1000 + ",piao_id = " + piao_id;
	}
}
