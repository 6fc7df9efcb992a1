/*
 * Holds one video with its uploader and album details and converts it among a JSON string with
 * short keys (toString and the JSON constructor), a ContentValues row and a Cursor row. userName
 * is held decoded: the JSON constructor decodes "un" and toString encodes it again, while the
 * database columns store it as it is. equals and hashCode use only id. pending and checked live
 * only in memory and are in none of the three forms.
 */
package com.brivanix.library.object;

import android.content.ContentValues;
import android.database.Cursor;

import com.brivanix.library.common.util.TextCodec;

import org.json.JSONException;
import org.json.JSONObject;

public class Video {

	public long id;
	public long createTime;
	public int type;
	public String thumb;
    public String userId;
    public String userAvatar;
	public String userName;

	public String videoTitle;
	public String videoUrl;
    public long videoPlayNum;
    public long praiseNum;
    public int isSub;
    public int isPraise;
    /**
     * Not part of the JSON or the database row; the JSON constructor resets it to false.
     */
    public boolean pending;
    public int isFavor;

    public String channelId;
    public long albumId;
    public String albumName;
    public String albumDesc;
    /**
     * Boxed, so a Video from the no-arg constructor has it null until set; the JSON and cursor
     * paths always fill it. A null value makes toString leave "#s" out.
     */
    public Long albumSubsNum;

    public Video() {
	}
	
	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
            // A put that throws is swallowed, so the string keeps only the keys written before it.
            obj.put("_id", id);
            obj.put("c@", createTime);
            obj.put("ct", type);
            obj.put("th", thumb);
            obj.put("uid", userId);
            obj.put("pa", userAvatar);
            obj.put("un", TextCodec.encodeText(userName));
            obj.put("vn", videoTitle);
            obj.put("url", videoUrl);
            obj.put("#n", videoPlayNum);
            obj.put("#p", praiseNum);
            obj.put("isSub",isSub);
            obj.put("p?",isPraise);
            obj.put("f?",isFavor);
            obj.put("ch",channelId);
            obj.put("sid",albumId);
            obj.put("sn",albumName);
            obj.put("sd",albumDesc);
            obj.put("#s",albumSubsNum);
		} catch (JSONException e) {
		}
		return obj.toString();
	}

    public boolean isActive() {
        // Any type other than 9 counts as active.
        return type != 9;
    }
	
	public Video(JSONObject obj) {
        id = obj.optLong("_id");
        createTime = obj.optLong("c@");
        type = obj.optInt("ct");
        thumb = obj.optString("th");
        userId = obj.optString("uid");
        userAvatar = obj.optString("pa");
        // optString gives "" rather than null, so the decode step below always runs.
        userName = obj.optString("un");
        videoTitle = obj.optString("vn");
        videoUrl = obj.optString("url");
        videoPlayNum = obj.optLong("#n");
        praiseNum= obj.optLong("#p");
        isSub=obj.optInt("isSub");
        isPraise=obj.optInt("p?");
        pending=false;
        isFavor=obj.optInt("f?");

        channelId=obj.optString("ch");
        albumId=obj.optLong("sid");
        albumName=obj.optString("sn");
        albumDesc=obj.optString("sd");
        albumSubsNum=obj.optLong("#s");

        // optString never returns null, so the name is always decoded here. Fields and the
        // database hold the decoded form; toString writes it encoded, as the server sends it.
        if(userName!=null) {
            userName = new String(TextCodec.decode(userName.toCharArray()));
        }
	}

    public static final int FLAG_NONE = -1;

    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_THREE = 3;
    public static final int FLAG_FOUR = 4;
    public static final int FLAG_FIVE = 5;
    public static final int FLAG_SIX = 6;

    public static final int FLAG_ZERO = 0;
    public static final int FLAG_SEVEN = 1;
    public static final int FLAG_EIGHT = 2;
    public static final int FLAG_NINE = 3;
    public static final int FLAG_TEN = 4;
    public static final int FLAG_ELEVEN = 5;
    public static final int FLAG_TWELVE = 6;
    public static final int FLAG_THIRTEEN = 7;

    public static final int FLAG_THREE_B = 3;
    public static final int FLAG_ONE_B = 1;
    public static final int FLAG_FOUR_B = 4;
    public static final int FLAG_NINE_B = 9;
    public static final int FLAG_SEVENTEEN = 17;

	/**
	 * In-memory only: not written to JSON or to the database, and not restored from either.
	 */
	public boolean checked;

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		// Writes the same nineteen fields toString does, under column names that loadFromCursor
		// reads back.
		values.put("id", id);
		values.put("create_time", createTime);
		values.put("type", type);
		values.put("thumb", thumb);
		values.put("user_id", userId);
		values.put("user_avatar", userAvatar);
		values.put("user_name", userName);
		values.put("video_title", videoTitle);
		values.put("video_url", videoUrl);
		values.put("video_play_num", videoPlayNum);
		values.put("praise_num", praiseNum);
		values.put("is_sub", isSub);
		values.put("is_praise", isPraise);
		values.put("is_favor", isFavor);
		values.put("channel_id", channelId);
		values.put("album_id", albumId);
		values.put("album_name", albumName);
		values.put("album_desc", albumDesc);
		values.put("album_subs_num", albumSubsNum);
		return values;
	}

	public void loadFromCursor(Cursor c) {
		// The cursor must include all nineteen columns under these names.
		id = c.getLong(c.getColumnIndex("id"));
		createTime = c.getLong(c.getColumnIndex("create_time"));
		type = c.getInt(c.getColumnIndex("type"));
		thumb = c.getString(c.getColumnIndex("thumb"));
		userId = c.getString(c.getColumnIndex("user_id"));
		userAvatar = c.getString(c.getColumnIndex("user_avatar"));
		userName = c.getString(c.getColumnIndex("user_name"));
		videoTitle = c.getString(c.getColumnIndex("video_title"));
		videoUrl = c.getString(c.getColumnIndex("video_url"));
		videoPlayNum = c.getLong(c.getColumnIndex("video_play_num"));
		praiseNum = c.getLong(c.getColumnIndex("praise_num"));
		isSub = c.getInt(c.getColumnIndex("is_sub"));
		isPraise = c.getInt(c.getColumnIndex("is_praise"));
		isFavor = c.getInt(c.getColumnIndex("is_favor"));
		channelId = c.getString(c.getColumnIndex("channel_id"));
		albumId = c.getLong(c.getColumnIndex("album_id"));
		albumName = c.getString(c.getColumnIndex("album_name"));
		albumDesc = c.getString(c.getColumnIndex("album_desc"));
		albumSubsNum = c.getLong(c.getColumnIndex("album_subs_num"));
	}

    @Override
    public int hashCode() {
        final int prime = 31;
        // XORs the id's high and low halves and adds 31: id 4294967297 (2^32 + 1) gives
        // 4294967296, which truncates to 0 as an int, so the hash is 31.
        return prime + (int)(id ^ (id >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else  if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Video other = (Video) obj;
        // Videos with the same id are equal even when all their other fields differ.
        if (id != other.id) {
            return false;
        }
        return true;
    }
}
