/*
 * Represents one favorite entry of one of four types and keeps the JSON it came from. The JSON
 * constructor reads type, title and sub_title, then parses "entity" according to the type:
 * SolvodorProgramData for radio and song-list entries, SolvodorSongTypeData for songs, and a raw
 * string for play lists. The second constructor builds the JSON from plain values and does not
 * fill the typed entity fields. getEntity picks the field that matches mType, and toString prints
 * the stored JSON. constructFavItems parses a "favorite_list" array.
 */
package com.solvodor.music.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 收藏项:电台、歌曲、播放列表、歌曲列表
 */
public class SolvodorFavoriteData implements Serializable {
    /**
     * These codes select the branch in the JSON constructor and in getEntity. Radio and song-list
     * entries both use mProgramItem.
     */
    public static final int FAV_TYPE_RADIO = 0;
    public static final int FAV_TYPE_SONG = 1;
    public static final int FAV_TYPE_PLAY_LIST = 2;
    public static final int FAV_TYPE_SONG_LIST = 3;

    /* 收藏的类型 */
    public int mType;
    /* 收藏项的标题 */
    public String mTitle;
    /* 收藏项的子标题 */
    public String mSubTitle;
    /* 收藏项的封面图片 */
    public String mCoverUrl;
    /* 电台收藏项中的 电台项 */
    public SolvodorProgramData mProgramItem;
    /* 歌曲收藏项中的 歌曲项 */
    public SolvodorSongTypeData mSongItem;
    /* 当前 SolvodorFavoriteData 数据对应的json数据 */
    public JSONObject mJsonObject;

    public SolvodorFavoriteData(JSONObject json) {
        try {
            // This is set first and holds the given object itself, so toString still has data when
            // a later read fails. type, title and sub_title are required: if one is missing, the
            // getter throws and the catch skips the remaining reads. For example, a missing "type"
            // leaves mType at 0, which selects the radio branch in getEntity, and that returns the
            // still-null mProgramItem.
            mJsonObject = json;
            /* 获取收藏的类型 */
            mType = json.getInt("type");
            /* 获取收藏项的标题 */
            mTitle = json.getString("title");
            /* 获取收藏项的子标题 */
            mSubTitle = json.getString("sub_title");

            if (json.has("cover")) {
                mCoverUrl = json.getString("cover");
            }

            // A type outside the four codes parses no entity, and getEntity then returns null.
            switch (mType) {
            case FAV_TYPE_RADIO:
                /* 收藏的是IngenicProgramData类型的电台收藏项 */
                mProgramItem = new SolvodorProgramData(json.getJSONObject("entity"));
                break;
            case FAV_TYPE_SONG:
                /* 收藏的是IngenicSongTypeData类型的歌曲收藏项 */
                mSongItem = new SolvodorSongTypeData(json.getJSONObject("entity"));
                break;
            case FAV_TYPE_PLAY_LIST:
                /* 收藏的是播放列表 */
                playListEntity =json.getString("entity");
                break;
            case FAV_TYPE_SONG_LIST:
                /* 收藏的是歌曲收藏集 */
                mProgramItem = new SolvodorProgramData(json.getJSONObject("entity"));
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only mJsonObject receives the entity. mProgramItem, mSongItem and playListEntity stay null,
     * so getEntity returns null for an object built here.
     */
    public SolvodorFavoriteData(int type, String title, String subTitle, String coverUrl,
            Object entity) {
        JSONObject json = null;
        this.mType = type;
        this.mTitle = title;
        this.mSubTitle = subTitle;
        this.mCoverUrl = coverUrl;

        json = new JSONObject();
        mJsonObject = json;

        try {
            json.put("type", mType);
            json.put("title", mTitle);
            json.put("sub_title", mSubTitle);
            json.put("cover", mCoverUrl);
            json.put("entity", entity);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /* 对应的数据对象 */
    private String playListEntity;

    /* 返回当前的数据对象,根据type类型的不同,返回对应的数据对象 */
    public Object getEntity() {
        // Returns null for an unknown type, or when the matching field was never filled.
        switch (mType) {
            case FAV_TYPE_RADIO:
                return mProgramItem;

            case FAV_TYPE_SONG:
                return mSongItem;

            case FAV_TYPE_PLAY_LIST:
                return playListEntity;
                
            case FAV_TYPE_SONG_LIST:
		return mProgramItem;
            default:
                break;
        }

        return null;
    }

    public String toString() {
        return mJsonObject.toString();
    }

    /* 将服务端返回JSONObject 数据对象 解析成 SolvodorFavoriteData 对象 集合 */
    public static ArrayList<SolvodorFavoriteData> constructFavItems(JSONObject json) {
        // Returns null for null input or any JSONException. getJSONArray throws when
        // "favorite_list" is missing, so that case also ends in null.
        ArrayList<SolvodorFavoriteData> itemList = null;
        JSONArray favoriteList = null;

        try {
            if (null == json) {
                return null;
            }

            favoriteList = json.getJSONArray("favorite_list");
            if (null == favoriteList) {
                return null;
            }

            int length = favoriteList.length();
            int index = 0;

            itemList = new ArrayList<SolvodorFavoriteData>(length);

            while (index < length) {
                // The element constructor catches its own JSON errors, so a malformed entry is
                // still added with partial fields. Only an element that is not an object aborts
                // the whole list.
                itemList.add(new SolvodorFavoriteData(favoriteList.getJSONObject(index)));

                ++index;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            itemList = null;
        }

        return itemList;
    }

    /* 构造收藏项中的 电台数据对象 */
    public static JSONObject constructProgramEntity(String serviceName, String serviceId,
            String programName, String programUrl) {
        // Builds a JSON object with four keys that can be passed as the entity argument of the
        // value constructor. A failed put is printed, and the object is returned as filled so far.
        JSONObject json = new JSONObject();

        try {
            json.put("service_name", serviceName);
            json.put("service_id", serviceId);
            json.put("program_name", programName);
            json.put("program_url", programUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
