/*
 * Parses song or album entries from a server JSON string into objects with public fields.
 * constructItems reads the text, steps into a "data" object when there is one, takes the "albums"
 * array or else the "contents" array, and builds one object per element through the JSONObject
 * constructor. toString lists all fields for logging.
 */
package com.solvodor.music.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 兜听 歌曲,专辑 对象
 */
public class SolvodorDuoTingData implements Serializable {
    public static final String TYPE_ALBUM = "album";
    /* 歌曲,专辑 id */
    public String mId;
    /* 歌曲,专辑 标题 */
    public String mName;
    /* 歌曲,专辑 封面图片url */
    public String mAlbumImageUrl;
    /* 歌曲,专辑 歌手名称 */
    public String mArtistName;
    /* 专辑 类型 */
    public String mType;
    /* 歌曲 播放时长 */
    public int mDuration;
    /* 该数据 是否是专辑 */
    public boolean mIsAlbum;
    /* 歌曲 url */
    public String mUrl;
    /* 歌曲 专辑名称 */
    public String mAlbumName;

    /* 兜听 数据 对应的Json数据 */
    public String mJsonString;

    /**
     * Each key is optional, and an absent one leaves its field null or 0. A value of the wrong
     * type, such as "duration":"abc", makes the getter throw. The catch prints the error and skips
     * any reads that follow, so the object comes back partly filled instead of failing.
     */
    public SolvodorDuoTingData(JSONObject json) {
        try {
            /* 获取 歌曲、专辑 id */
            if (json.has("id")) {
                mId = json.getString("id");
            }

            /* 获取 歌曲、专辑 标题 */
            if (json.has("name")) {
                mName = json.getString("name");
            }

            /* 获取 歌曲、专辑 封面图片url */
            if (json.has("img")) {
                mAlbumImageUrl = json.getString("img");
            }

            /* 获取 歌曲、专辑 歌手名字 */
            if (json.has("user")) {
                mArtistName = json.getString("user");
            }

            /* 获取 歌曲 url */
            if (json.has("url")) {
                mUrl = json.getString("url");
            }

            /* 获取 歌曲 播放时长 */
            if (json.has("duration")) {
                mDuration = json.getInt("duration");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /* 将服务端返回json对象 解析成 SolvodorDuoTingData 的集合对象 */
    public static ArrayList<SolvodorDuoTingData> constructItems(String jsonString) {
        JSONObject json = null;
        ArrayList<SolvodorDuoTingData> items = null;
        JSONArray listArray = null;

        try {
            // When a "data" key exists its object replaces the root, and the arrays are looked up
            // there; otherwise they are looked up at the top level. A "data" value that is not an
            // object throws, and the method returns null.
            json = new JSONObject(jsonString);

            if (json.has("data")) {
                json = json.getJSONObject("data");
            }

            if (null == json) {
                return null;
            }

            // If both arrays are present, "albums" wins and "contents" is ignored.
            if (json.has("albums")) {
                listArray = json.getJSONArray("albums");
            } else if (json.has("contents")) {
                listArray = json.getJSONArray("contents");
            }

            if (null == listArray) {
                return null;
            }

            int length = listArray.length();
            int index = 0;

            // The result is null when neither array exists or any JSONException occurs, including
            // an element that is not an object; an empty array gives an empty list.
            items = new ArrayList<SolvodorDuoTingData>();

            while (index < length) {
                items.add(new SolvodorDuoTingData(listArray.getJSONObject(index)));

                ++index;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            items = null;
        }

        return items;
    }

    @Override
    public String toString() {
        return "mId=" + mId + ", mName=" + mName + ", mAlbumImageUrl="
                + mAlbumImageUrl + ", mArtistName=" + mArtistName + ", mType="
                + mType + ", mDuration=" + mDuration + ", mIsAlbum="
                + mIsAlbum + ", mUrl=" + mUrl + ", mAlbumName=" + mAlbumName;
    }
}
