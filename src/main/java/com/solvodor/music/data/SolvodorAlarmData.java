/*
 * Holds one alarm's settings and converts them to and from the JSON exchanged with the server. An
 * object comes either from the no-argument constructor, with fixed defaults and newAlarm set to
 * true, or from a JSON object through the second constructor or constructItems, with newAlarm set
 * to false. toJsonObject writes the same keys back, nesting volume, url and song name under
 * alarm_private_info.private_info. The weekday flags are kept twice: as the int recurrence, which
 * is what gets sent, and as the seven-character binary string frequency, which is built only when
 * parsing JSON. The setters change one or the other and never update both.
 */
package com.solvodor.music.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolvodorAlarmData {
    /* 闹钟一个星期有7天，也就有一个7位标志位 */
    private int weekBitCount = 7;

    // 构造方法，使用默认的闹钟设置
    public SolvodorAlarmData() {
        // Field initializers run before this body, so frequency starts as "0000000", which matches
        // recurrence 0, and alarmId stays 0.
        startHour = 0;
        recurrence = 0;
        startMinute = 0;
        enabled = 1;
        mVolume = 20;
        url = "";
        alarmSongName = "";
        timeStamp = 0;
        name = "mozart";
        repeat = 0;
        privateLength = 0;
        // Objects built here count as new; the JSON constructor clears this flag.
        newAlarm = true;
    }

    // 根据JSON数据创建一个数据对象
    public SolvodorAlarmData(JSONObject json) throws JSONException {
        // 闹钟id
        if (json.has("alarm_id")) {
            // Every key is optional. This constructor does not call the no-argument one, so an
            // absent key leaves its field at the Java default: name, url and song name become null
            // rather than the defaults above, and enabled and volume become 0. A present key whose
            // value has the wrong type makes getInt or getString throw a JSONException, which
            // reaches the caller.
            alarmId = json.getInt("alarm_id");
        }

        // 闹钟是否激活
        if (json.has("enable")) {
            this.enabled = json.getInt("enable");
        }

        // 闹钟设置时间
        if (json.has("hour")) {
            startHour = json.getInt("hour");
        }

        // 闹钟设置时间
        if (json.has("minute")) {
            startMinute = json.getInt("minute");
        }

        // 是否循环
        if (json.has("weekly_repeat")) {
            repeat = json.getInt("weekly_repeat");
        }

        // 闹钟时间戳
        if (json.has("timestamp")) {
            timeStamp = json.getInt("timestamp");
        }

        // 闹钟名称
        if (json.has("name")) {
            name = json.getString("name");
        }

        // 闹钟歌曲信息对象
        if (json.has("alarm_private_info")) {
            // The nested object is optional. Its length sits beside private_info, and volume, url
            // and song_name sit one level deeper, the same shape toJsonObject writes. A non-object
            // value here throws.
            JSONObject alarmPrivateInfo = json
                    .getJSONObject("alarm_private_info");
            if (alarmPrivateInfo.has("length")) {
                privateLength = alarmPrivateInfo.getInt("length");
            }

            if (alarmPrivateInfo.has("private_info")) {
                JSONObject privateInfo = alarmPrivateInfo
                        .getJSONObject("private_info");

                // 闹钟歌曲音量
                if (privateInfo.has("volume")) {
                    this.mVolume = privateInfo.getInt("volume");
                }

                // 闹钟歌曲url
                if (privateInfo.has("url")) {
                    this.url = privateInfo.getString("url");
                }

                // 闹钟歌曲名称
                if (privateInfo.has("song_name")) {
                    this.alarmSongName = privateInfo.getString("song_name");
                }
            }
        }

        if (json.has("week_active")) {
            recurrence = json.getInt("week_active");
        }

        // 将循环周期标志位转换为7位二进制字符串，不足位数在前面补0
        frequency = Integer.toBinaryString(recurrence);
        if (frequency.length() < weekBitCount) {
            int pad = weekBitCount - frequency.length();
            for (int i = 0; i < pad; i++) {
                frequency = "0" + frequency;
            }
        }

        // Marks the data as parsed rather than created locally.
        this.newAlarm = false;
    }

    // 将服务端返回的JSONObject对象解析成对应闹钟对象的集合返回
    public static ArrayList<SolvodorAlarmData> constructItems(JSONObject json) {
        // Returns null for null input, for a missing "alarm_list" key, or for any JSONException.
        // That includes an exception from a single element's constructor, so one malformed alarm
        // drops the whole list. An empty array gives an empty list, whose capacity is preset to
        // the array length.
        ArrayList<SolvodorAlarmData> items = null;
        JSONArray listArray = null;

        try {
            if (null == json) {
                return null;
            }

            if (json.has("alarm_list")) {
                listArray = json.getJSONArray("alarm_list");
            }

            if (null == listArray) {
                return null;
            }

            int length = listArray.length();
            int index = 0;

            items = new ArrayList<SolvodorAlarmData>(length);

            while (index < length) {
                items.add(new SolvodorAlarmData(listArray.getJSONObject(index)));

                ++index;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            items = null;
        }

        return items;
    }

    // 创建一个JSONObject对象，该对象描述该闹钟数据对象的内容
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();

        try {
            json.put("alarm_id", alarmId);
            json.put("hour", startHour);
            json.put("minute", startMinute);
            json.put("enable", enabled);
            json.put("weekly_repeat", repeat);
            json.put("timestamp", timeStamp);
            json.put("name", name);
            json.put("week_active", recurrence);

            // Every key is written, even when it holds the default. The layout mirrors what the
            // JSON constructor reads, so parsing this output restores the same fields, and
            // frequency is rebuilt from recurrence; a frequency changed through its setter is not
            // sent.
            JSONObject alarmPrivateInfo = new JSONObject();
            JSONObject privateInfo = new JSONObject();

            privateInfo.put("volume", this.mVolume);
            privateInfo.put("url", url);
            privateInfo.put("song_name", alarmSongName);

            alarmPrivateInfo.put("length", privateLength);
            alarmPrivateInfo.put("private_info", privateInfo);

            json.put("alarm_private_info", alarmPrivateInfo);
        } catch (JSONException e) {
            // On failure the partly filled object is still returned, not null.
            e.printStackTrace();
        }

        return json;
    }

    /**
     * The Id of each alarm.
     */
    private int alarmId;

    // 设置闹钟的起始小时
    private int startHour;

    // 闹钟是否每周循环
    private int repeat;

    // 闹钟循环周期标志位
    private int recurrence;

    // 设置闹钟的起始分钟
    private int startMinute;

    /**
     * 闹钟是否开启
     */
    private int enabled;

    /**
     * 闹钟使用的音量
     */
    public int mVolume;

    /**
     * 闹钟播放歌曲的url路径
     */
    private String url;

    /**
     * 歌曲名称
     */
    private String alarmSongName;

    /**
     * Each alarm's timestamp
     */
    private int timeStamp;

    /**
     * Each alarm's name
     */
    private String name;

    /**
     * Length of the alarm's private info
     */
    private int privateLength;

    /**
     * The week frequency of each alarm
     */
    private String frequency = "0000000";

    /**
     * To distinct if this alarm's data is new
     */
    private boolean newAlarm;

    // 返回"小时:分钟"形式的闹钟时间字符串
    public String getStartTime() {
        // The minute has two digits: hour 7 and minute 5 give "7:05".
        return this.startHour + ":" + (this.startMinute < 10 ? "0" : "") + this.startMinute;
    }

    // 获取闹钟Id
    public int getId() {
        return this.alarmId;
    }

    // 设置闹钟Id
    public void setId(int id) {
        this.alarmId = id;
    }

    // 获取闹钟起始小时
    public int getStartHour() {
        return this.startHour;
    }

    // 设置闹钟起始小时
    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    // 获取闹钟起始分钟
    public int getStartMinute() {
        return this.startMinute;
    }

    // 设置闹钟起始分钟
    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    /**
     * @return the enabled
     */
    public int getEnabled() {
        return this.enabled;
    }

    /**
     * @param enabled
     *            the enabled to set
     */
    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return this.url;
    }

    /**
     * @param url
     *            the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the volume
     */
    public int getVolume() {
        return this.mVolume;
    }

    /**
     * @param volume
     *            the volume to set
     */
    public void setVolume(int volume) {
        // mVolume is also public, so code can change it directly without this setter; both paths
        // use the same field.
        this.mVolume = volume;
    }

    /**
     * @return the frequency
     */
    public String getFrequency() {
        return this.frequency;
    }

    /**
     * @param frequency
     *            the frequency to set
     */
    public void setFrequency(String frequency) {
        // Changes only the string. recurrence, which toJsonObject sends, is left as it was.
        this.frequency = frequency;
    }

    /**
     * @return the newAlarm
     */
    public boolean isNewAlarm() {
        return this.newAlarm;
    }

    /**
     * @param newAlarm
     *            the newAlarm to set
     */
    public void setNewAlarm(boolean newAlarm) {
        this.newAlarm = newAlarm;
    }

    /**
     * @return the timeStamp
     */
    public int getTimeStamp() {
        return this.timeStamp;
    }

    /**
     * @param timeStamp
     *            the timeStamp to set
     */
    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlarmSongName() {
        return this.alarmSongName;
    }

    public void setAlarmSongName(String alarmSongName) {
        this.alarmSongName = alarmSongName;
    }

    /**
     * @return the repeat
     */
    public int getRepeat() {
        return this.repeat;
    }

    /**
     * @param repeat
     *            the repeat to set
     */
    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    /**
     * @return the privateLength
     */
    public int getPrivateLength() {
        return this.privateLength;
    }

    /**
     * @param privateLength
     *            the privateLength to set
     */
    public void setPrivateLength(int privateLength) {
        this.privateLength = privateLength;
    }

    // 获取闹钟循环周期标志位
    public int getRecurrence() {
        return this.recurrence;
    }

    // 设置闹钟循环周期标志位
    public void setRecurrence(int recurrence) {
        // frequency is not rebuilt from the new value, so getFrequency keeps the pattern set at
        // parse time or by its own setter.
        this.recurrence = recurrence;
    }
}
