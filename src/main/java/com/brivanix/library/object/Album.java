/*
 * Holds one album record and moves it between three forms: a JSON string with short keys (toString
 * and the JSONObject constructor), a ContentValues row with snake_case columns (toContentValues),
 * and that row read back from a Cursor (loadFromCursor). Each writer and its reader cover the same
 * ten fields, so a field added to one side needs the matching key on the other. Identity rests on
 * id alone, through equals and hashCode.
 */
package com.brivanix.library.object;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Album implements Serializable {

	private static final long serialVersionUID = 1L;
	public long id;
	public String name;
	public String desc;
	public String thumb;
	public String userId;

	public long videoNum;
	public int isNew;
	public long likeNum;
	public long subNum;
	public int isSub;

	public Album() {
	}
	
	public Album(long id, String name, String desc, int isSub) {
		this.id = id;
		this.name = name;
		this.desc = desc;
		this.isSub = isSub;
	}

	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		// A put that throws is swallowed, so the string holds whatever keys were written before
		// it.
		try {
			obj.put("_id", id);
			obj.put("sn", name);
			obj.put("sd", desc);
			obj.put("iid", thumb);
			obj.put("zid", userId);
			obj.put("isSub", isSub);
			obj.put("#s", subNum);
			obj.put("#p", likeNum);
			obj.put("#c", videoNum);
			obj.put("in", isNew);
		} catch (JSONException e) {
		}
		return obj.toString();
	}
	
	public Album(JSONObject obj) {
		// The opt getters never throw on a missing key: numbers fall back to 0 and optString to
		// "", so no string field is null after this constructor.
		id = obj.optLong("_id");
		name = obj.optString("sn");
		desc = obj.optString("sd");
		thumb = obj.optString("iid");
		userId = obj.optString("zid");
		isSub = obj.optInt("isSub");
		subNum = obj.optLong("#s");
		likeNum = obj.optLong("#p");
		videoNum = obj.optLong("#c");
		isNew = obj.optInt("in");
	}

	public long getVideoNum() {
		return videoNum;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Folds the 64-bit id into an int by XOR-ing its two halves and adds 31, so id 5 hashes to
		// 36; only id is used, which keeps it consistent with equals.
		return prime + (int)(id ^ (id >>> 32));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else  if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		Album other = (Album) obj;
		// Two albums with the same id are equal even when every other field differs.
		if (id != other.id) {
			return false;
		}
		return true;
	}
	
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("name", name);
		values.put("desc", desc);
		values.put("thumb", thumb);
		values.put("user_id", userId);
		values.put("is_sub", isSub);
		values.put("sub_num", subNum);
		values.put("like_num", likeNum);
		values.put("video_num", videoNum);
		values.put("is_new", isNew);
		return values;
	}
	
	public void loadFromCursor(Cursor c) {
		// The cursor must include all ten columns under the names toContentValues writes.
		id = c.getLong(c.getColumnIndex("id"));
		name = c.getString(c.getColumnIndex("name"));
		desc = c.getString(c.getColumnIndex("desc"));
		thumb = c.getString(c.getColumnIndex("thumb"));
		userId = c.getString(c.getColumnIndex("user_id"));
		isSub = c.getInt(c.getColumnIndex("is_sub"));
		subNum = c.getLong(c.getColumnIndex("sub_num"));
		likeNum = c.getLong(c.getColumnIndex("like_num"));
		videoNum = c.getLong(c.getColumnIndex("video_num"));
		isNew = c.getInt(c.getColumnIndex("is_new"));
	}

}
