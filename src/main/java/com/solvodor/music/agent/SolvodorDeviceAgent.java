package com.solvodor.music.agent;

import android.util.Log;

import com.solvodor.music.data.SolvodorAlarmData;
import com.solvodor.music.data.SolvodorDeviceInfoData;
import com.solvodor.music.data.SolvodorFavoriteData;
import com.solvodor.music.data.SolvodorPlaylistData;
import com.solvodor.music.data.SolvodorQuickListData;
import com.solvodor.music.data.SolvodorSlaveDeviceData;
import com.solvodor.music.data.SolvodorSongInfoData;
import com.solvodor.music.data.SolvodorSongTypeData;
import com.solvodor.utils.SolvodorParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One agent per device. Commands go out as JSON with a "command" key and sometimes a "scope".
 * Replies are parsed in the constructor's parser, update the cached public fields, and are
 * forwarded to the app agent held by the UDP agent singleton.
 */
public class SolvodorDeviceAgent {
	public static final String UDN_KEY = "udn_key";

	public SolvodorDeviceInfoData mDevice;

	public ArrayList<SolvodorSongTypeData> mQueueSongs = new ArrayList<SolvodorSongTypeData>();
	
	public ArrayList<SolvodorSongTypeData> mSdMusicList = new ArrayList<SolvodorSongTypeData>();

	/**
	 * Keyed by the "filename" of a getdata reply. An entry is removed when its reply arrives.
	 */
	public HashMap<String, DataCallBack> mCallBackMap = new HashMap<String, DataCallBack>();

	public ArrayList<SolvodorFavoriteData> mFavList;
	public ArrayList<SolvodorFavoriteData> mDefaultChannelList;
	/**
	 * The cover and title of each entry are copied into the array built for setQuickListChannel.
	 */
	public ArrayList<SolvodorQuickListData> mQuickListDatas = new ArrayList<SolvodorQuickListData>();
	public ArrayList<SolvodorAlarmData> mAlarmList;
	public SolvodorSongInfoData mSongInfo;
	public ArrayList<SolvodorPlaylistData> mPlayListItems;
	public String mDeviceName;
	public ArrayList<SolvodorSlaveDeviceData> mSlaveDeviceList;

	/* for local playlist. */
	public int mQueueIndex = 0;

	/* default device volume is 0. */
	public int mVolume = 0;

	/* default device current duration is 0. */
	public int mDuration = 0;

	/* default device current position is 0. */
	public int mPosition = 0;
	
	/*default is no sd card*/
	public int mSdCardInsert = 0;

	/* initialize the device status is normal. */
	public String mDeviceStatus = "normal";
	private SolvodorSocketAgent socketAgent;

	public interface DataCallBack {
		void onCallBack(final JSONObject jsonData);
	}

	/**
	 * Only creates the socket agent; nothing is sent or received until connect() is called.
	 */
	public SolvodorDeviceAgent(final SolvodorDeviceInfoData device) {
		this.mDevice = device;
		socketAgent = new SolvodorSocketAgent(device, new SolvodorParser() {
			
			@Override
			public void onParser(String msg) {
				// A missing or mistyped key throws JSONException and ends handling of that
				// message. Fields assigned earlier in the same branch keep their new values, but
				// the app callback for that branch is not called. For example, a get_song_info
				// reply without queue_index updates mSongInfo but skips receiveSongInfo.
				try {
					JSONObject json = new JSONObject(msg);
					// A message without a "command" key throws here and is dropped.
					String command = json.getString("command");

					Log.e("SolvodorDeviceAgent", json.toString());
					if (command.equals("get_song_info")) {
						mSongInfo = new SolvodorSongInfoData(json);
						mQueueIndex = json.getInt("queue_index");
						SolvodorUDPAgent.getInstance().mAppAgent.receiveSongInfo(SolvodorDeviceAgent.this,mSongInfo);
					} else if (command.equals("get_device_info")) {
						mVolume = json.getInt("volume");
						mDeviceName = json.getString("name");
						JSONObject jobj = json.getJSONObject("song_info");
						mSongInfo = new SolvodorSongInfoData(jobj);
						SolvodorUDPAgent.getInstance().mAppAgent.receiveListInfo(SolvodorDeviceAgent.this);
					} else if (command.equals("get_sd_music")) {
						mSdCardInsert = json.getInt("insert");
						// Only an insert value of 1 replaces the list. Any other value keeps the
						// previous mSdMusicList, and that list is still passed to
						// receiveDeviceMusic.
						if(mSdCardInsert == 1){
							mSdMusicList = SolvodorSongTypeData.constructItems(json);
						}
						SolvodorUDPAgent.getInstance().mAppAgent.receiveDeviceMusic(SolvodorDeviceAgent.this, mSdMusicList);
					} else if (command.equals("getdata")) {
						String filename = json.getString("filename");
						// A custom-name reply with content is handled here and returns early. So a
						// callback registered under "storage_custom_name" fires only for a reply
						// without content.
						if (filename.equals("storage_custom_name")
								&& json.has("content")) {
							mDeviceName = json.getJSONObject("content")
									.getString("name");
							SolvodorUDPAgent.getInstance().mAppAgent
									.receiveDeviceName(SolvodorDeviceAgent.this,
											mDeviceName);
							return;
						}
						if (mCallBackMap.containsKey(filename)) {
							// The callback is removed before it is called, so each registration
							// fires at most once. A second reply with the same filename finds no
							// callback.
							DataCallBack call = mCallBackMap.remove(filename);
							call.onCallBack(json);
						}
					} else if (command.equals("set_volume")) {
						mVolume = json.getInt("volume");
						SolvodorUDPAgent.getInstance().mAppAgent
								.receiveSetVolume(SolvodorDeviceAgent.this,
										mVolume);
					} else if (command.equals("get_volume")) {
						mVolume = json.getInt("volume");
						SolvodorUDPAgent.getInstance().mAppAgent
								.receiveGetVolume(SolvodorDeviceAgent.this,
										mVolume);
					} else if (command.equals("get_position")) {
						mDuration = json.getInt("get_duration");
						mPosition = json.getInt("get_current_position");
						SolvodorUDPAgent.getInstance().mAppAgent
								.receiveGetPosition(SolvodorDeviceAgent.this,
										mPosition, mDuration);
					} else if (command.equals("get_song_queue")) {
						// get_song_queue and delete_from_queue replies have the same shape, an
						// index plus songs. Both replace the whole cached queue and report it
						// through receiveSongQueue.
						mQueueIndex = json.getInt("index");
						mQueueSongs = SolvodorSongTypeData.constructItems(json);
						SolvodorUDPAgent.getInstance().mAppAgent
								.receiveSongQueue(SolvodorDeviceAgent.this,
										mQueueSongs);
					} else if (command.equals("delete_from_queue")) {
						mQueueIndex = json.getInt("index");
						mQueueSongs = SolvodorSongTypeData.constructItems(json);
						SolvodorUDPAgent.getInstance().mAppAgent
								.receiveSongQueue(SolvodorDeviceAgent.this,
										mQueueSongs);
					} else if (command.equals("set_queue_mode")) {
						int mode = json.getInt("mode");
						SolvodorUDPAgent.getInstance().mAppAgent
								.receiveQueueMode(mode);
					} else if (command.equals("send_amazon_cer")) {
						// the certificate reply needs no handling

					} else if (command.equals("set_device_name")) {
						// This reply is not read for the new name; a get_device_name request is
						// sent instead.
						getDetailDeviceName();
					} else if (command.equals("set_timer")) {
						// This reply is not read for the timer state; a get_timer request is sent
						// instead.
						getTimer();
					} else if (command.equals("usercommand")) {
						String scope = json.getString("scope");
						String data = json.getString("data");
						SolvodorUDPAgent.getInstance().mAppAgent
								.receiveUserCommand(scope, data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	public SolvodorDeviceInfoData getSolvodorDeviceInfoData() {
		return mDevice;
	}

	public void connect() {
		socketAgent.connect();
	}

	/**
	 * Returns "" for null data, never null.
	 */
	public static String getDeviceIP(SolvodorDeviceInfoData data) {
		if (data != null)
			return data.getDeviceIP();
		return "";
	}

	public void exit() {
		socketAgent.exit();
	}

	/**
	 * The body carries only the command key. A JSONException is printed and nothing is sent.
	 */
	private void sendSimpleCommand(String command) {
		JSONObject json = new JSONObject();
		try {
			json.put("command", command);
			socketAgent.sendCommand(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * the play or pause command to device.
	 */
	public void toggle() {
		sendSimpleCommand("toggle");
	}

	/**
	 * the next command to device.
	 */
	public void skip() {
		sendSimpleCommand("skip");
	}

	/**
	 * the prefix command to device.
	 */
	public void prefix() {
		sendSimpleCommand("prefix");
	}

	/**
	 * get the song information from device.
	 */
	public void getSongInfo() {
		sendSimpleCommand("get_song_info");
	}

	/**
	 * get the SDCard music from device.
	 */
	public void getSDCardMusic() {
		sendSimpleCommand("get_sd_music");
	}
	
	/**
	 * get the device list information from device.
	 */
	public void getDeviceListInfos() {
		sendSimpleCommand("get_device_info");
	}

	/**
	 * get the volume information from device.
	 */
	public void getVolume() {
		sendSimpleCommand("get_volume");
	}

	/**
	 * increase volume.
	 */
	public void increaseVolume() {
		sendSimpleCommand("increase_volume");
	}

	/**
	 * decrease volume.
	 */
	public void decreaseVolume() {
		sendSimpleCommand("decrease_volume");
	}

	/**
	 * set the device volume.
	 * 
	 * @param current
	 *            the volume of the current value.
	 */
	public void setVolume(int current) {
		JSONObject json = new JSONObject();
		try {
			json.put("command", "set_volume");
			json.put("volume", current);
			socketAgent.sendCommand(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * set the seek for device by time.
	 * 
	 * @param position
	 *            the seek position.
	 */
	public void setSeek(int position) {
		JSONObject json = new JSONObject();
		try {
			json.put("command", "set_seek");
			json.put("set_seek_position", position);
			socketAgent.sendCommand(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * get the device current position status.
	 * 
	 * get the duration and position time.
	 */
	public void getPosition() {
		sendSimpleCommand("get_position");
	}

	/**
	 * send the heartbeat command to device.
	 */
	public void heartPulsate() {
		sendSimpleCommand("heart_pulsate");
	}

	/**
	 * change the device local play list mode.
	 * 
	 * @param mode
	 *            current device play mode.
	 */
	public void setQueueMode(int mode) {
		JSONObject json = new JSONObject();
		try {
			json.put("command", "set_queue_mode");
			json.put("mode", mode);
			socketAgent.sendCommand(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * get device the alarm list.
	 */
	public void getAlarmList() {
		JSONObject json = new JSONObject();
		try {
			json.put("scope", "alarm");
			json.put("command", "get_alarm_list");
			socketAgent.sendCommand(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * add alarm for device.
	 * 
	 * @param alarm
	 *            the alarm JSONObject element.
	 */
	public void addAlarm(JSONObject alarm) {
		// The caller's JSONObject is modified in place: scope and command are written into it,
		// replacing any values already under those keys. updateAlarm and deleteAlarm do the same.
		try {
			alarm.put("scope", "alarm");
			alarm.put("command", "add_alarm");
			socketAgent.sendCommand(alarm.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * update alarm for device.
	 * 
	 * @param alarm
	 *            the alarm JSONObject element.
	 */
	public void updateAlarm(JSONObject alarm) {
		try {
			alarm.put("scope", "alarm");
			alarm.put("command", "update_alarm");
			socketAgent.sendCommand(alarm.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * delete alarm for device.
	 * 
	 * @param alarm
	 *            the alarm JSONObject element.
	 */
	public void deleteAlarm(JSONObject alarm) {
		try {
			alarm.put("scope", "alarm");
			alarm.put("command", "delete_alarm");
			socketAgent.sendCommand(alarm.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * open the sleep timer for device.
	 * 
	 * @param time
	 *            the timer value.
	 */
	public void setTimer(int time) {
		JSONObject json = new JSONObject();
		try {
			json.put("scope", "device");
			json.put("command", "set_timer");
			json.put("timer", time);
			socketAgent.sendCommand(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * get the device sleep state info from device.
	 */
	public void getTimer() {
		JSONObject json = new JSONObject();
		try {
			json.put("scope", "device");
			json.put("command", "get_timer");
			socketAgent.sendCommand(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * get the device all information.
	 */
	public void getDetailDeviceInfo() {
		JSONObject json = new JSONObject();
		try {
			json.put("scope", "device");
			json.put("command", "get_detail_device_info");
			socketAgent.sendCommand(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * resume device default setting.
	 */
	public void resumeDefaultSetting() {
		JSONObject json = new JSONObject();
		try {
			json.put("scope", "device");
			json.put("command", "resume_default_setting");
			socketAgent.sendCommand(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * get device quick list item info.
	 * 
	 * @param name
	 *            the quick list name who want get.
	 */
	public void getShortcut(String name) {
		JSONObject json = new JSONObject();
		try {
			json.put("command", "get_shortcut");
			json.put("name", name);
			socketAgent.sendCommand(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * set the device quick list item info.
	 * 
	 * @param name
	 *            the quick list name who want set.
	 * @param channel
	 *            the contents that you want add quick list.
	 */
	public void setShortcut(String name, JSONObject channel) {
		JSONObject json = new JSONObject();
		try {
			json.put("command", "set_shortcut");
			json.put("name", name);
			json.put("data", channel);
			socketAgent.sendCommand(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * set the device quick list item info.
	 * 
	 * @param name
	 *            the quick list name who want set.
	 * @param songs
	 *            the contents that you want add quick list.
	 */
	public void setShortcut(String name, JSONArray songs) {
		JSONObject json = new JSONObject();
		try {
			json.put("command", "set_shortcut");
			json.put("name", name);
			json.put("data", songs);
			socketAgent.sendCommand(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * play the device quick list item.
	 * 
	 * @param name
	 *            the quick list name who want play.
	 */
	public void playShortcut(String name) {
		JSONObject json = new JSONObject();
		try {
			json.put("command", "play_shortcut");
			json.put("name", name);
			socketAgent.sendCommand(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 设置快捷列表频道.
	 * 
	 * @param songs
	 *            频道曲目列表.
	 * @param cover
	 *            快捷列表需要显示的封面.
	 * @param title
	 *            快捷列表需要显示的标题.
	 * @param subTitle
	 *            快捷列表需要显示的副标题.
	 * @param channel
	 *            频道标识.
	 * @param position
	 *            快捷列表显示的位置.
	 * 
	 * @return 返回发送播放列表的命令和设置发送到快捷列表的值. 拿到第一个值后调用{@link #playQuickList(String)}
	 * 
	 */
	public ArrayList<String> setQuickListChannel(
			final ArrayList<SolvodorSongTypeData> songs, final String cover,
			final String title, final String subTitle, final int channel,
			final int position) {
		// The play command built here always starts the queue at index 0.
		String json = buildReplaceQueueCommand(songs, 0);
		JSONObject playChannel = null;
		try {
			if (json != null) {
				playChannel = new JSONObject(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String playChannelJsonString = playChannel == null ? "" : playChannel.toString();
		String setQuickListJsonString = "";

		JSONObject fv = new JSONObject();
		try {
			fv.put("cover", cover);
			fv.put("title", title);
			fv.put("subTitle", subTitle);
			setQuickListJsonString = buildQuickListJson(fv, position);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Element 0 is the replace_queue command, meant to be passed to playQuickList. Element 1
		// is the quick-list JSON array. Each stays "" if building it fails.
		ArrayList<String> list = new ArrayList<String>();
		list.add(playChannelJsonString);
		list.add(setQuickListJsonString);

		return list;
	}
	
	/**
	 * Builds the quick-list array from the cover and title of each entry in mQuickListDatas, then
	 * puts fv at position. Other fields of the existing entries, such as a subtitle, are not
	 * carried over. For example, with 2 entries and position 4, slots 2 to 4 get empty objects and
	 * slot 4 is then replaced by fv, giving length 5. With 2 entries and position 1, entry 1 is
	 * replaced. With position 2, fv is appended.
	 */
	private String buildQuickListJson(JSONObject fv, int position) throws JSONException {
		JSONArray jarray = new JSONArray();
		for (int i = 0; i < mQuickListDatas.size(); i++) {
			JSONObject js = new JSONObject();
			SolvodorQuickListData data = mQuickListDatas.get(i);
			js.put("cover", data.mCoverUrl);
			js.put("title", data.mTitle);
			jarray.put(i, js);
		}
		// pad the missing slots up to the target position with empty entries
		if (jarray.length() < position) {
			// The bound is position + 1, so slot position is filled as well; the put below then
			// overwrites it.
			for (int i = jarray.length(); i < position + 1; i++) {
				jarray.put(i, new JSONObject());
			}
		}
		jarray.put(position, fv);
		return jarray.toString();
	}

	/**
	 * 把之前的队列替换掉.
	 */
	private static String buildReplaceQueueCommand(
			ArrayList<SolvodorSongTypeData> songs, int index) {
		// Each song's mJsonString must parse as a JSON object. If one entry fails, the whole
		// command is null.
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < songs.size(); i++) {
				JSONObject j = new JSONObject(songs.get(i).mJsonString);
				array.put(j);
			}
			json.put("command", "replace_queue");
			json.put("songs", array);
			json.put("index", index);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 发送设置好的快捷列表命令.
	 * 
	 * @param command
	 *            {@link #setQuickListChannel(ArrayList, String, String, String, int, int)} return value.
	 * 
	 */
	public void playQuickList(String command) {
		// The string is sent unchanged, so it must already be a complete command.
		socketAgent.sendCommand(command);
	}

	/**
	 * get the play info list.
	 */
	public void getSongQueue() {
		sendSimpleCommand("get_song_queue");
	}

	/**
	 * add the play list to device.
	 * 
	 * @param songs
	 *            send the play list to device.
	 */
	public void addQueueToPlay(ArrayList<SolvodorSongTypeData> songs) {
		JSONObject js = new JSONObject();
		JSONArray ja = new JSONArray();
		try {
			// Each song's mJsonString must parse as a JSON object. If any entry fails, nothing is
			// sent for the whole list. The same holds for the other queue-sending methods.
			for (int i = 0; i < songs.size(); i++) {
				JSONObject singlejs = new JSONObject(songs.get(i).mJsonString);
				ja.put(singlejs);
			}
			js.put("command", "add_queue_to_play");
			js.put("songs", ja);
			socketAgent.sendCommand(js.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * add the play list to device.
	 * 
	 * @param songs
	 *            send the play list to device.
	 */
	public void addQueueToNext(ArrayList<SolvodorSongTypeData> songs) {
		JSONObject js = new JSONObject();
		JSONArray ja = new JSONArray();
		try {
			for (int i = 0; i < songs.size(); i++) {
				JSONObject singlejs = new JSONObject(songs.get(i).mJsonString);
				ja.put(singlejs);
			}
			js.put("command", "add_queue_to_next");
			js.put("songs", ja);
			socketAgent.sendCommand(js.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * add the play list to device.
	 * 
	 * @param songs
	 *            send the play list to device.
	 */
	public void addQueueToTail(ArrayList<SolvodorSongTypeData> songs) {
		JSONObject js = new JSONObject();
		JSONArray ja = new JSONArray();
		try {
			for (int i = 0; i < songs.size(); i++) {
				JSONObject singlejs = new JSONObject(songs.get(i).mJsonString);
				ja.put(singlejs);
			}
			js.put("command", "add_queue_to_tail");
			js.put("songs", ja);
			socketAgent.sendCommand(js.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * replace the device old play list and reset brand new play list.
	 * 
	 * @param songs
	 *            send the play list to device.
	 * @param index
	 *            current phone play index.
	 * 
	 */
	public void replaceQueue(ArrayList<SolvodorSongTypeData> songs, int index) {
		JSONObject js = new JSONObject();
		JSONArray ja = new JSONArray();
		try {
			for (int i = 0; i < songs.size(); i++) {
				JSONObject singlejs = new JSONObject(songs.get(i).mJsonString);
				ja.put(singlejs);
			}
			js.put("command", "replace_queue");
			js.put("songs", ja);
			js.put("index", index);
			socketAgent.sendCommand(js.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * delete the index music from device play list.
	 * 
	 * @param index
	 *            the remove index.
	 */
	public void removeFromQueue(int index) {
		JSONObject js = new JSONObject();
		try {
			js.put("command", "delete_from_queue");
			js.put("index", index);
			socketAgent.sendCommand(js.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * clear the all play list from device.
	 */
	public void clearQueue() {
		ArrayList<SolvodorSongTypeData> songs = new ArrayList<SolvodorSongTypeData>();
		// Clearing the queue is a replace_queue with an empty song list and index 0.
		replaceQueue(songs, 0);
	}

	/**
	 * play the song from the play list, the current the playlist index.
	 * 
	 * @param index
	 *            the play list index.
	 */
	public void playFromQueue(int index) {
		JSONObject js = new JSONObject();
		try {
			js.put("command", "play_from_queue");
			js.put("index", index);
			socketAgent.sendCommand(js.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 设备连接Amazon.
	 * 
	 * @param authCode
	 *            amazon服务器申请到的索权码.
	 * @param redirect
	 *            amazon Redirect url.
	 * @param clientId
	 *            amazon clientId.
	 * @param codeVerifier
	 *            amazon codeVerifier.
	 * 
	 */
	public void connectDeviceIntoAmazon(String authCode, String redirect,
			String clientId, String codeVerifier) {
		JSONObject js = new JSONObject();
		try {
			js.put("scope", "amazon");
			js.put("command", "send_amazon_certificate");
			js.put("authorizationCode", authCode);
			js.put("redirectUri", redirect);
			js.put("clientId", clientId);
			js.put("codeVerifier", codeVerifier);
			socketAgent.sendCommand(js.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String getDeviceName() {
		// The name falls back to the discovery data only while nothing else has set it. A later
		// name from a device reply overwrites it.
		if (mDeviceName == null && mDevice != null)
			mDeviceName = mDevice.getDeviceName();

		return mDeviceName;
	}

	/**
	 * 设置设备的名字.
	 * 
	 * @param name
	 *            设备的新名字.
	 */
	public void setDeviceName(final String name) {
		JSONObject js = new JSONObject();
		try {
			js.put("scope", "device");
			js.put("command", "set_device_name");
			js.put("name", name);
			socketAgent.sendCommand(js.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * request the device name from device.
	 */
	public void getDetailDeviceName() {
		JSONObject js = new JSONObject();
		try {
			js.put("scope", "device");
			js.put("command", "get_device_name");
			socketAgent.sendCommand(js.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * send the user command to device.
	 * 
	 * @param scope
	 *            This scope is which kind of the applications scope.
	 * @param data
	 *            This data is the json string element.
	 */
	public void sendUserCommand(String scope, String data) {
		JSONObject js = new JSONObject();
		try {
			js.put("scope", scope);
			js.put("command", "usercommand");
			js.put("data", data);
			socketAgent.sendCommand(js.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getDeviceStatus() {
		return mDeviceStatus;
	}
	
	/*
	  multiroom methods
	*/
	
	
	/**
	 * request slave list.
	 */
	public void getSlaveList(){
		JSONObject json = new JSONObject();
		try {
			json.put("scope", "multiroom");
			json.put("command", "multi_play_info");
			socketAgent.sendCommand(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * start master multi play state.
	 */
	public void startMasterMultiPlay(SolvodorDeviceAgent master, SolvodorDeviceAgent slave, int groupid){
		JSONObject json = new JSONObject();
		JSONArray jarray = new JSONArray();
		JSONObject jobject = new JSONObject();
		try {
			jobject.put("group_id", groupid);
			// The master's device name is sent in the master_ssid field. The slaves array always
			// holds exactly one entry, and both agents must have device info.
			jobject.put("master_ssid", master.getSolvodorDeviceInfoData().getDeviceName());
			jobject.put("slave_name", slave.getSolvodorDeviceInfoData().getDeviceName());
			jobject.put("slave_ip", slave.getSolvodorDeviceInfoData().getDeviceIP());
			jarray.put(0, jobject);
			json.put("scope", "multiroom");
			json.put("command", "multi_play_master");
			json.put("slaves", jarray);
			socketAgent.sendCommand(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * start slave multi play state.
	 */
	public void startSlaveMultiPlay(SolvodorDeviceAgent master){
		JSONObject json = new JSONObject();
		JSONObject jsonob = new JSONObject();
		try {
			jsonob.put("name", master.getSolvodorDeviceInfoData().getDeviceName());
			// The master's ip sits at the top level of the message, while its name sits inside
			// master_info.
			json.put("ip", master.getSolvodorDeviceInfoData().getDeviceIP());
			json.put("scope", "multiroom");
			json.put("command", "multi_play_slave");
			json.put("master_info", jsonob);
			Log.e("slaveinfo", json.toString());
			socketAgent.sendCommand(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * remove master and slave device capture group.
	 */
	public void removeFromMultiGroup(SolvodorSlaveDeviceData data, SolvodorDeviceAgent slaveAgent){
		// Two commands go out. The first is sent through this agent and carries the full slave
		// entry. The second is sent through slaveAgent's socket and carries only the group id and
		// master ssid. A failure building the first does not stop the second.
		JSONObject json = new JSONObject();
		JSONArray jarray = new JSONArray();
		JSONObject jobject = new JSONObject();
		try {
			jobject.put("group_id", data.mGroupId);
			jobject.put("master_ssid", data.mMasterSSID);
			jobject.put("slave_name", data.mSlaveName);
			jobject.put("slave_ip", data.mSlaveIp);
			jarray.put(0, jobject);
			json.put("scope", "multiroom");
			json.put("command", "remove_from_multi_group");
			json.put("slaves", jarray);
			socketAgent.sendCommand(json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JSONObject json1 = new JSONObject();
		JSONArray jarray1 = new JSONArray();
		JSONObject jobject1 = new JSONObject();
		try {
			jobject1.put("group_id", data.mGroupId);
			jobject1.put("master_ssid", data.mMasterSSID);
			jarray1.put(0, jobject1);
			json1.put("scope", "multiroom");
			json1.put("command", "remove_from_multi_group");
			json1.put("slaves", jarray1);
			slaveAgent.socketAgent.sendCommand(json1.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
