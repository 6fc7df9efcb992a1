/*
 * Describes the file attached to a feed, read from the "r" object of its JSON. The url, thumbnail
 * and backup lists stay null when their keys are missing, and the getters pick the first url, the
 * last thumbnail or the first backup, giving null when a list is null or empty. writeToParcel
 * sends the fields in a fixed order for CREATOR to read back.
 */
package com.brivanix.library.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brivanix.library.common.util.JsonArrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class DmFeedRes implements Parcelable {

	public DmFeedRes() {
	}

	public DmFeedRes(JSONObject json) {
		this.resId = json.optLong("_id");
		this.category = json.optInt("cat");
		this.size = json.optLong("s");
		this.name = json.optString("n");

		if (json.has("u")) {
			JSONArray jArr = json.optJSONArray("u");
			this.urls = JsonArrays.jsonArrayToArray(jArr, new String[jArr.length()]);
		}
		if (json.has("th")) {
			JSONArray jArr = json.optJSONArray("th");
			this.thumbs = JsonArrays.jsonArrayToArray(jArr, new String[jArr.length()]);
		}
		if (json.has("bu")) {
			JSONArray jArr = json.optJSONArray("bu");
			this.backupUrls = JsonArrays.jsonArrayToArray(jArr, new String[jArr.length()]);
		}
		// channel, snippet and playType keep their defaults when absent, unlike name, which
		// optString turns into an empty string; DmFeed.getDisplayText checks snippet for null.
		if (json.has("ch")) {
			channel = json.optString("ch");
		}
		if (json.has("snip")) {
			snippet = json.optString("snip");
		}
		if (json.has("pt")) {
			playType = json.optInt("pt");
		}
	}

	public final String getFirstUrl() {
		if (this.urls != null && this.urls.length > 0) {
			return this.urls[0];
		}

		return null;
	}

	public final String getLastThumb() {
		if (this.thumbs != null && this.thumbs.length > 0) {
			return this.thumbs[this.thumbs.length - 1];
		}

		return null;
	}

	public final String getFirstBackupUrl() {
		if (this.backupUrls != null && this.backupUrls.length > 0) {
			return this.backupUrls[0];
		}

		return null;
	}

	/**
	 * False for both a null and an empty channel.
	 */
	public final boolean hasChannel() {
		return !TextUtils.isEmpty(channel);
	}

	public long resId;
	public int category;
	public long size;
	public String name;
	public String[] thumbs;
	public String[] urls;
	public String[] backupUrls;
	public String channel;
	public String snippet;
	public int playType;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.resId);
		dest.writeInt(this.category);
		dest.writeLong(this.size);
		dest.writeString(this.name);
		dest.writeStringArray(this.thumbs);
		dest.writeStringArray(this.urls);
		dest.writeStringArray(this.backupUrls);
		dest.writeString(channel);
		dest.writeString(snippet);
		dest.writeInt(playType);
	}

	public static final Parcelable.Creator<DmFeedRes> CREATOR = new FeedResCreator();

}
