/*
 * Models one shared-file feed entry parsed from a JSON object with short keys. The JSON
 * constructor keeps the source object, copies its values into public fields, decodes the names
 * with TextCodec, and builds the nested profile, resource and comments; create and fromFeed
 * assemble such JSON and pass it to that constructor. The setters write into the kept object's "r"
 * entry and rebuild res from it, so they need a feed built from JSON. Equality and hashing use
 * feedId alone.
 */
package com.brivanix.library.object;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.brivanix.library.common.util.JsonArrays;
import com.brivanix.library.common.util.FileUtils;
import com.brivanix.library.common.util.TextCodec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DmFeed implements Parcelable {

	/**
	 * Source JSON, used by toString and the setters; null after the no-argument constructor.
	 */
	private JSONObject json;
	/**
	 * putRes clears this, but direct changes to comments or res do not.
	 */
	private CharSequence cachedDisplayText;

	/**
	 * The JSON constructor fills originUserId from the parent, so this falls back to the poster
	 * only when both are absent.
	 */
	public final String getUserId() {
		if (originUserId == null)
			return userId;
		return originUserId;
	}

	/**
	 * optLong gives 0 for a missing "oid", so 0 means no origin and the feed's own id is used.
	 */
	public final long getSourceId() {
		if (originId == 0)
			return feedId;
		return originId;
	}

	public final String getThumbUrl() {
		return res.getLastThumb();
	}

	public final CharSequence getDisplayText() {
		if (cachedDisplayText != null)
			return cachedDisplayText;

		CharSequence cs;
		// Without comments the text is the snippet, or empty when there is none.
		if (comments == null || comments.length <= 0) {
			cs = res.snippet == null ? "" : res.snippet;
		} else {
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			if (res.snippet != null)
				ssb.append(res.snippet).append("\n");

			// Example: snippet "Hi" and comments Ann "ok" and Bo "yes" give "Hi\n//Ann:ok
			// //Bo:yes  " with the names bold italic; with no snippet the result is "ok  //Bo:yes
			// ".
			for (int i = 0; i < comments.length; i++) {
				// a comment gets the "//name:" prefix only when text precedes it
				DmFeedComment c = comments[i];
				if (ssb.length() > 0) {
					ssb.append("//");
					int spanIndex = ssb.length();
					ssb.append(c.userName);
					ssb.setSpan(new StyleSpan(Typeface.BOLD_ITALIC),
							spanIndex, ssb.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					ssb.append(":");
				}
				ssb.append(c.text).append("  ");
			}

			cs = ssb;
		}
		cachedDisplayText = cs;
		return cachedDisplayText;
	}

	public DmFeed() {
	}

	public DmFeed(JSONObject json) {
		this.json = json;
		// One-argument optString turns a missing key into an empty string, while the calls passing
		// null keep missing origin, parent and child values null.
		userId = json.optString("zid");
		userName = json.optString("n");
		feedId = json.optLong("_id");
		createTime = json.optLong("c@");
		type = json.optInt("t");
		goodCount = json.optInt("#g");
		favCount = json.optInt("#f");

		webPageUrl = json.optString("wpu");

		originUserId = json.optString("ozid", null);
		originName = json.optString("on", null);
		originId = json.optLong("oid");

		parentUserId = json.optString("pzid", null);
		parentName = json.optString("pn", null);
		parentId = json.optLong("pid");
		childUserId = json.optString("czid", null);
		childName = json.optString("cn", null);
		childId = json.optLong("cid");

		if (userName != null)
			userName = new String(TextCodec.decode(userName.toCharArray()));
		if (originName != null)
			originName = new String(TextCodec.decode(originName.toCharArray()));
		if (parentName != null)
			parentName = new String(TextCodec.decode(parentName.toCharArray()));
		if (childName != null)
			childName = new String(TextCodec.decode(childName.toCharArray()));

		// mentions and receivers stay null when their keys are absent.
		if (json.has("mth")) {
			JSONArray jArr = json.optJSONArray("mth");
			mentions = JsonArrays.jsonArrayToArray(jArr, new String[jArr.length()]);
		}

		if (json.has("rth")) {
			JSONArray jArr = json.optJSONArray("rth");
			receivers = JsonArrays.jsonArrayToArray(jArr, new String[jArr.length()]);
		}

		if (json.has("user")) {
			profile = new DmProfile(json.optJSONObject("user"));
		} else {
			// default profile
			profile = new DmProfile(TextCodec.encodeText(""));
		}

		if (json.has("r")) {
			res = new DmFeedRes(json.optJSONObject("r"));
		} else {
			res = new DmFeedRes();
		}

		// comments is always non-null after this, empty when "cm" is missing or not an array.
		if (json.has("cm")) {
			JSONArray jArr = json.optJSONArray("cm");
			if (jArr != null) {
				comments = new DmFeedComment[jArr.length()];
				for (int i = 0; i < jArr.length(); i++) {
					comments[i] = new DmFeedComment(jArr.optJSONObject(i));
				}
			} else {
				comments = new DmFeedComment[0];
			}
		} else {
			comments = new DmFeedComment[0];
		}

		// Origin and parent back each other up: with only "ozid" both become the origin, with only
		// "pzid" both become the parent, and with neither both stay null.
		if (this.parentUserId == null) {
			this.parentUserId = originUserId;
			this.parentName = originName;
		}
		if (this.originUserId == null) {
			this.originUserId = parentUserId;
			this.originName = parentName;
		}
	}
	@Override
	public String toString() {
		// Reflects setter changes, since they write into this object.
		if (json != null) {
			return json.toString();
		}

		return null;
	}

	public long feedId;
	public long createTime;
	public int type;
	public String userId;
	public String userName;
	public int goodCount;
	public int favCount;
	public DmFeedComment[] comments;
	public DmFeedRes res;

	public String webPageUrl;

	public String originName;
	public long originId;
	public String originUserId;

	public String parentName;
	public long parentId;
	public String parentUserId;

	public String childUserId;
	public String childName;
	public long childId;

	public String[] mentions;
	public String[] receivers;
	public DmProfile profile;

	@Override
	public int hashCode() {
		// The same fold as Long.hashCode plus 31; feedId 5 gives 36.
		int prime = 31;
		return prime + (int) (feedId ^ (feedId >>> 32));

	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals a DmFeed.
		if (getClass() != obj.getClass())
			return false;
		DmFeed other = (DmFeed) obj;
		if (feedId != other.feedId)
			return false;
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// CREATOR must read in this order; json and cachedDisplayText are not written.
		dest.writeLong(this.originId);
		dest.writeString(this.originUserId);
		dest.writeString(this.originName);
		dest.writeLong(this.parentId);
		dest.writeString(this.parentUserId);
		dest.writeString(this.parentName);
		dest.writeLong(this.childId);
		dest.writeString(this.childUserId);
		dest.writeString(this.childName);

		dest.writeString(userId);
		dest.writeString(userName);
		dest.writeLong(feedId);
		dest.writeLong(createTime);
		dest.writeInt(type);
		dest.writeInt(goodCount);
		dest.writeInt(favCount);
		dest.writeStringArray(mentions);
		dest.writeStringArray(receivers);
		dest.writeString(webPageUrl);
		dest.writeParcelable(profile, flags);
		dest.writeParcelable(res, flags);
		dest.writeParcelableArray(comments, flags);
	}

	public static final Creator<DmFeed> CREATOR = new FeedCreator();

	/**
	 * A new feed to post: a file (category, name, size) with the sharer's words. With toUser it
	 * is sent to one user (receivers holds that user), otherwise it is shared to everyone.
	 */
	public static DmFeed create(boolean toUser, int category, String name, long size, String description,
			String userId) {
		JSONObject json = new JSONObject();
		JSONObject r = new JSONObject();
		try {
			r.put("cat", category);
			r.put("n", name);
			r.put("s", size);
			r.put("snip", description);
			json.put("r", r);
			// Without toUser or with a null userId, receivers stays null.
			if (toUser && userId != null) {
				json.put("rth", new JSONArray().put(userId));
			}
		} catch (JSONException e) {
		}
		// feedId stays 0 here, so equals treats any two feeds made this way as equal.
		return new DmFeed(json);
	}

	/**
	 * A new feed passing on the file of feed, of the given type; the origin is the first poster.
	 */
	public static DmFeed fromFeed(DmFeed feed, int type) {
		JSONObject json = new JSONObject();
		try {
			json.put("t", type);
			// The resource is copied by serializing and reparsing, so setters on the new feed
			// leave the source feed's JSON unchanged.
			json.put("r", feed.json != null && feed.json.has("r") ? new JSONObject(feed.json.optJSONObject("r").toString())
					: new JSONObject());
			// Forwarding keeps the first poster: if A posts feed 10 and feed 20 forwards it,
			// forwarding feed 20 records oid 10 and A again.
			json.put("oid", feed.getSourceId());
			json.put("ozid", feed.getUserId());
		} catch (JSONException e) {
		}
		return new DmFeed(json);
	}

	/**
	 * Rebuilding res from the whole "r" object keeps the fields in step with the JSON; the cached
	 * text is dropped because the snippet may have changed.
	 */
	private void putRes(String key, Object value) {
		try {
			JSONObject r = json.optJSONObject("r");
			if (r == null) {
				r = new JSONObject();
				json.put("r", r);
			}
			r.put(key, value);
		} catch (JSONException e) {
		}
		res = new DmFeedRes(json.optJSONObject("r"));
		cachedDisplayText = null;
	}

	public void setName(String name) {
		putRes("n", name);
	}

	public void setDescription(String description) {
		putRes("snip", description);
	}

	public void setSize(long size) {
		putRes("s", size);
	}

	public void setUrl(String url) {
		putRes("u", new JSONArray().put(url));
	}

	public void setPackageName(String packageName) {
		putRes("pkg", packageName);
	}

	/**
	 * The length of the video in seconds.
	 */
	public void setDuration(int seconds) {
		putRes("d", seconds);
	}

	/**
	 * A video on a site: the site's channel, the page, the resolver that finds its stream and
	 * its picture.
	 */
	public void setVideoInfo(String channel, String url, String cracker, String thumbUrl) {
		// Each call rebuilds res, so all four values show once the last call ends.
		putRes("ch", channel);
		putRes("u", new JSONArray().put(url));
		putRes("crk", cracker);
		putRes("th", new JSONArray().put(thumbUrl));
	}

	/**
	 * A tag of the given type for the feed's file.
	 */
	public void addTag(int type, String name) {
		try {
			// Tags go only into the kept JSON; no field reads them.
			JSONArray tags = json.optJSONArray("tags");
			if (tags == null) {
				tags = new JSONArray();
				json.put("tags", tags);
			}
			tags.put(new JSONObject().put("t", type).put("n", name));
		} catch (JSONException e) {
		}
	}

	/**
	 * channelType must be non-null; unknown values give 0.
	 */
	public static int parseFeedType(String channelType) {
		if (channelType.equals("image"))
			return 1;
		if (channelType.equals("audio"))
			return 2;
		if (channelType.equals("video"))
			return 3;
		if (channelType.equals("app"))
			return 4;
		return 0;
	}

	// maps the media category of a file to the codes of parseFeedType
	public static int parseMediaType(String type) {
		switch (FileUtils.getFileType(type)) {
		case FileUtils.TYPE_AUDIO:
			return 2;
		case FileUtils.TYPE_VIDEO:
			return 3;
		case FileUtils.TYPE_IMAGE:
			return 1;
		case FileUtils.TYPE_APK:
			return 4;
		}

		return 0;
	}

}
