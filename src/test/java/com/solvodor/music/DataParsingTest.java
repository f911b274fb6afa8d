/*
 * Checks the data classes' static construct methods and JSON constructors against small inline
 * JSON texts. It runs under Robolectric because MatrixCursor is an Android class. q and json turn
 * single-quoted literals into JSON, and each test asserts the fields read. The tests also pin down
 * that a text lacking its list key, or not being JSON, yields null, and they reach
 * SolvodorDeviceAgent's private queue command builder by reflection.
 */
package com.solvodor.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import com.solvodor.music.agent.SolvodorDeviceAgent;
import com.solvodor.music.data.SolvodorAlarmData;
import com.solvodor.music.data.SolvodorDuoTingData;
import com.solvodor.music.data.SolvodorFavoriteData;
import com.solvodor.music.data.SolvodorFreeMusicSingerData;
import com.solvodor.music.data.SolvodorFreeMusicSongData;
import com.solvodor.music.data.SolvodorGroupData;
import com.solvodor.music.data.SolvodorPlaylistData;
import com.solvodor.music.data.SolvodorProgramData;
import com.solvodor.music.data.SolvodorServiceData;
import com.solvodor.music.data.SolvodorSongInfoData;
import com.solvodor.music.data.SolvodorSongTypeData;
import com.solvodor.music.data.SolvodorUserInfoData;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The music-service JSON, favourites, alarms and the singer row, as the app parses them. */
@RunWith(RobolectricTestRunner.class)
public class DataParsingTest {

	/** JSON written with single quotes, for short literals. */
	private static String q(String text) {
		// Every single quote becomes a double quote, so a value in these literals cannot hold an
		// apostrophe.
		return text.replace('\'', '"');
	}

	private static JSONObject json(String text) throws Exception {
		// For the construct methods that take a JSONObject instead of a String.
		return new JSONObject(q(text));
	}

	@Test
	public void musicServiceListsParse() throws Exception {
		// constructSongs takes the raw String and reads its songs array.
		ArrayList<SolvodorSongInfoData> infos = SolvodorSongInfoData.constructSongs(
				"{\"songs\":[{\"status\":\"play\",\"song_name\":\"A\",\"like\":1,\"is_radio\":1,\"queue_mode\":2,\"linein_mode\":1}]}");
		SolvodorSongInfoData info = infos.get(0);
		assertEquals("A", info.mTitle);
		// One song sets all five flags: status play, like 1, is_radio 1, queue_mode 2 read as
		// random, and linein_mode 1.
		assertTrue(info.isPlay() && info.isLike() && info.isRadio() && info.isQueueRandom() && info.isLinein());
		// queue_mode 1 is expected not to count as cycle; the constructor also accepts a single
		// song object.
		assertFalse(new SolvodorSongInfoData(q("{'queue_mode':1}")).isQueueCycle());

		// Albums are read from under data; the two contents entries add nothing when albums are
		// present, so the size is 1.
		ArrayList<SolvodorDuoTingData> albums = SolvodorDuoTingData.constructItems(q("{'data':{'albums':[{'name':'a'}],'contents':[{},{}]}}"));
		assertEquals("a", albums.get(0).mName);
		assertEquals(1, albums.size());
		// Without data, the top-level contents are read, here giving the first item's duration 3.
		assertEquals(3, SolvodorDuoTingData.constructItems(q("{'contents':[{'id':'c','duration':3},{}]}")).get(0).mDuration);
		// Both ids exceed the int maximum 2147483647, so they must be kept as longs.
		SolvodorFreeMusicSongData song = SolvodorFreeMusicSongData.constructSongsList(
				q("{'songlist':[{'title':'S','song_id':3000000000,'ting_uid':5000000001,'album_id':7}]}")).get(0);
		assertEquals(3000000000L, song.song_id);
		assertEquals(5000000001L, song.ting_uid);
		// group_id arrives as the string "-3", and each group's items become song entries in
		// mItemList.
		SolvodorGroupData group = SolvodorGroupData.constructGroups(json("{'groups':[{'group_id':'-3','group_name':'G','items':[{'song_name':'x'}]}]}")).get(0);
		assertEquals("x", group.mItemList.get(0).mName);
		assertEquals("P", SolvodorProgramData.constructPrograms(q("{'programs':[{'program_name':'P'}]}")).get(0).mName);
		// need_authentication is compared case-sensitively: "true" counts, "TRUE" does not.
		ArrayList<SolvodorServiceData> services = SolvodorServiceData.constructServices(
				q("{'services':[{'id':'1','need_authentication':'true'},{'id':'2','need_authentication':'TRUE'}]}"));
		assertTrue(services.get(0).isNeedAuth());
		assertFalse(services.get(1).isNeedAuth());
		// profileUrl is the one camel-case key among the snake-case ones.
		SolvodorUserInfoData user = SolvodorUserInfoData.constructUserInfos(
				q("{'user_infos':[{'service_id':'s','service_name':'n','user_name':'u','user_id':'i','profileUrl':'p'}]}")).get(0);
		assertEquals("u", user.userName);
		assertEquals("p", user.profileUrl);
		assertEquals("l", SolvodorPlaylistData.constructPlayListItems(json("{'play_list':[{'file_name':'f','list_name':'l'}]}")).get(0).mListName);
	}

	@Test
	public void textWithoutItsListGivesNull() throws Exception {
		// Each parser gives null, not an empty list, when its list key is missing or the text is
		// not JSON.
		assertNull(SolvodorSongTypeData.constructItems(json("{'other':[]}")));
		assertNull(SolvodorSongInfoData.constructSongs("{}"));
		// data exists here but holds songs rather than albums or contents, so nothing is found.
		assertNull(SolvodorDuoTingData.constructItems(q("{'data':{'songs':[]}}")));
		assertNull(SolvodorFreeMusicSongData.constructSongsList("not json"));
		assertNull(SolvodorGroupData.constructGroups(json("{}")));
		assertNull(SolvodorProgramData.constructPrograms("{}"));
		assertNull(SolvodorServiceData.constructServices("{}"));
		assertNull(SolvodorUserInfoData.constructUserInfos("not json"));
		assertNull(SolvodorPlaylistData.constructPlayListItems(json("{}")));
		assertNull(SolvodorFavoriteData.constructFavItems(json("{}")));
		assertNull(SolvodorAlarmData.constructItems(json("{}")));
	}

	@Test
	public void songTypeDataReadsItsThreeLayouts() throws Exception {
		// Three layouts in one list: song_name and songurl; trackId, title, playUrl64 and
		// nickname; id, name, user and a nested list.
		ArrayList<SolvodorSongTypeData> items = SolvodorSongTypeData.constructItems(json("{'data':["
				+ "{'song_name':'A','trackId':'no','songurl':'u','duration':5},"
				+ "{'trackId':'t','title':'B','playUrl64':'p','nickname':'n','duration':'245.7'},"
				+ "{'id':'g','name':'C','user':'w','albums':1,'list':[{'song_name':'D'}]}]}"));
		// The first item has a trackId yet is still read by its song_name layout, with type song
		// and the integer duration 5.
		assertEquals("A u 5 song", items.get(0).mName + " " + items.get(0).mUrl + " " + items.get(0).mDuration + " " + items.get(0).mType);
		// The string duration "245.7" is expected to be cut to 245.
		assertEquals("t B p n 245", items.get(1).mId + " " + items.get(1).mName + " " + items.get(1).mUrl + " " + items.get(1).mArtistName + " " + items.get(1).mDuration);
		// The nested-list layout takes its artist from user and has no type.
		assertEquals("C w null", items.get(2).mName + " " + items.get(2).mArtistName + " " + items.get(2).mType);
		assertEquals("D", items.get(2).mItemList.get(0).mName);
		// toString of a built song gives JSON that the JSONObject constructor reads back.
		assertEquals("A", new SolvodorSongTypeData(new JSONObject(AgentHarness.song("A", 1).toString())).mName);
	}

	@Test
	public void favouritesCarryTheirEntity() throws Exception {
		// Types 0 and 3 carry a program entity, type 1 a song and type 2 a plain file-name string;
		// the unknown type 9, with no entity, gives null.
		ArrayList<SolvodorFavoriteData> favs = SolvodorFavoriteData.constructFavItems(json("{'favorite_list':["
				+ "{'type':0,'title':'R','sub_title':'r','entity':{'program_name':'Radio'}},"
				+ "{'type':1,'title':'S','sub_title':'s','cover':'c','entity':{'song_name':'Song'}},"
				+ "{'type':2,'title':'P','sub_title':'p','entity':'list.json'},"
				+ "{'type':3,'title':'L','sub_title':'l','entity':{'program_name':'Set'}},"
				+ "{'type':9,'title':'U','sub_title':'u'}]}"));
		assertEquals("Radio", ((SolvodorProgramData) favs.get(0).getEntity()).mName);
		assertEquals("Song", ((SolvodorSongTypeData) favs.get(1).getEntity()).mName);
		assertEquals("c", favs.get(1).mCoverUrl);
		assertEquals("list.json", favs.get(2).getEntity());
		assertEquals("Set", ((SolvodorProgramData) favs.get(3).getEntity()).mName);
		assertNull(favs.get(4).getEntity());
		// Built from a JSONObject entity, getEntity gives null until the item is turned into text
		// and parsed again, which yields a program with its name and URL.
		JSONObject entity = SolvodorFavoriteData.constructProgramEntity("svc", "1", "News", "http://n");
		SolvodorFavoriteData made = new SolvodorFavoriteData(SolvodorFavoriteData.FAV_TYPE_RADIO, "N", "n", null, entity);
		assertNull(made.getEntity());
		SolvodorFavoriteData parsed = new SolvodorFavoriteData(new JSONObject(made.toString()));
		assertEquals("News", ((SolvodorProgramData) parsed.getEntity()).mName);
		assertEquals("http://n", ((SolvodorProgramData) parsed.getEntity()).mUrl);
	}

	@Test
	public void alarmSurvivesAJsonRoundTripWithAPaddedFrequency() throws Exception {
		SolvodorAlarmData alarm = new SolvodorAlarmData();
		alarm.setId(4);
		alarm.setStartHour(21);
		alarm.setStartMinute(30);
		// Recurrence 5 is binary 101, written back as the seven digits 0000101.
		alarm.setRecurrence(5);
		alarm.setUrl("http://wake");
		SolvodorAlarmData back = new SolvodorAlarmData(alarm.toJsonObject());
		assertEquals("21:30", back.getStartTime());
		assertEquals("0000101", back.getFrequency());
		assertEquals(4, back.getId());
		// The volume was never set, so the default 20 is carried through the JSON.
		assertEquals(20, back.getVolume());
		assertEquals("http://wake", back.getUrl());
		// setId alone leaves a built alarm new; an alarm read from JSON is not new.
		assertTrue(alarm.isNewAlarm());
		assertFalse(back.isNewAlarm());
	}

	@Test
	public void replaceQueueCommandCarriesItsIndex() throws Exception {
		// The builder is private and static, hence setAccessible and the null receiver.
		Method build = SolvodorDeviceAgent.class.getDeclaredMethod("buildReplaceQueueCommand", ArrayList.class, int.class);
		build.setAccessible(true);
		// The index argument 2 must appear as the index field of the command JSON.
		assertEquals(2, new JSONObject((String) build.invoke(null, AgentHarness.songs("A", "B", "C"), 2)).getInt("index"));
	}

	@Test
	public void singerIsReadFromACursorRow() {
		// The 24 columns of a singer row, matched one to one by the values below.
		String[] columns = {"ting_uid", "name", "firstchar", "gender", "area", "country", "avatar_big", "avatar_middle",
				"avatar_small", "avatar_mini", "constellation", "stature", "weight", "bloodtype", "company", "intro",
				"albums_total", "songs_total", "url", "artist_id", "avatar_s180", "avatar_s500", "avatar_s1000", "piao_id"};
		MatrixCursor cursor = new MatrixCursor(columns);
		// ting_uid 6000000000 needs a long, and stature needs a float.
		cursor.addRow(new Object[] {6000000000L, "Singer", "S", 1, 2, "CN", "b", "m", "s", "i", "Leo", 1.75f, 60.5f, "O",
				"Co", "Intro", 3, 40, "http://s", 77, "a", "c", "d", 9});
		// A cursor starts before its first row, and the constructor reads the current row.
		cursor.moveToFirst();
		SolvodorFreeMusicSingerData singer = new SolvodorFreeMusicSingerData(cursor);
		assertEquals(6000000000L, singer.ting_uid);
		assertEquals("Singer", singer.name);
		assertEquals(1.75f, singer.stature, 0.001f);
		assertEquals(40, singer.songs_total);
		assertEquals(77, singer.artist_id);
		assertEquals(9, singer.piao_id);
	}
}
