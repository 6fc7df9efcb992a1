/*
 * Holds one comment on a feed: the JSON constructor reads the short keys and decodes the name with
 * TextCodec, toString writes the fields back under the same keys, and writeToParcel sends them in
 * a fixed order that CREATOR must read back.
 */
package com.brivanix.library.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivanix.library.common.util.TextCodec;

import org.json.JSONException;
import org.json.JSONObject;

public class DmFeedComment implements Parcelable {

	public DmFeedComment() {
	}

	public DmFeedComment(JSONObject json) {
		// Missing keys give empty strings and a createTime of 0.
		this.userId = json.optString("zid");
		this.userName = TextCodec.decodeText(json.optString("n"));
		this.text = json.optString("t");
		this.createTime = json.optLong("c@");
	}
	
	private JSONObject toJson(){
		JSONObject j = new JSONObject();
		try {
			j.put("zid", userId);
			j.put("n", userName);
			j.put("t", text);
			j.put("c@", createTime);
		} catch (JSONException e) {
		}
		return j;
	}
	
	@Override
	public String toString() {
		return toJson().toString();
	}

	public String userId;
	public String userName;
	public String text;
	public long createTime;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.userId);
		dest.writeString(this.userName);
		dest.writeString(this.text);
		dest.writeLong(this.createTime);
	}

	public static final Parcelable.Creator<DmFeedComment> CREATOR = new FeedCommentCreator();

}
