/*
 * Holds one user's identity: a DmProfileV2 with the personal fields, the device's imei, mac, OS
 * and app version, a user id and type, a prestige score and a from marker. Equality and hash rest
 * on the imei alone. The JSON constructor accepts either a nested profile object or flat top-level
 * fields. toJson writes both forms into the object it was built from, and that text is also what
 * writeToParcel sends.
 */
package com.brivanix.library.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import com.brivanix.library.common.util.AppVersion;
import com.brivanix.library.object.DmUser;
import com.brivanix.library.common.util.TextCodec;

public class DmUserProfile implements Parcelable {

	private String imei;
	private String userId;

	private DmProfileV2 profile;

	private String mac;

	private String osType;
	private String version;
	private String versionCode;
	private String type;

	private int prestige;
	private int from;
	private JSONObject json;

	public static final Parcelable.Creator CREATOR = new DmUserProfileCreator();

	public final int getFrom() {
		return from;
	}

	public DmUserProfile(String nickName) {
		// Device fields come from AppVersion for the running device; userId and type stay null and
		// prestige 0 until set.
		profile = new DmProfileV2(nickName);
		imei = AppVersion.getImei();
		mac = AppVersion.getMac();
		osType = AppVersion.getOsType();
		version = AppVersion.getVersion();
		versionCode = AppVersion.getVersionCode();
		from = 1;
	}

	public DmUserProfile(DmProfileV2 profile) {
		// Builds its own DmProfileV2 from the given profile's JSON rather than holding the passed
		// object.
		this.profile = new DmProfileV2(profile.toJson());
		imei = AppVersion.getImei();
		mac = AppVersion.getMac();
		osType = AppVersion.getOsType();
		version = AppVersion.getVersion();
		versionCode = AppVersion.getVersionCode();
		from = 1;
	}

	public final DmProfileV2 getProfile() {
		return profile;
	}

	public final DmProfileV2 getProfileV2() {
		return profile;
	}

	public final String getNickName() {
		return profile != null ? profile.getNickName() : "";
	}

	/**
	 * The device id is the imei.
	 */
	public final String getDeviceId() {
		return imei;
	}

	/**
	 * The device's network address: its mac.
	 */
	public final String getAddress() {
		return mac;
	}

	public DmUserProfile(JSONObject json) {
		// A nested profile object wins; only without it are the flat keys read, each optString
		// giving an empty string when absent.
		JSONObject profJson = json.optJSONObject("profile");
		if (profJson == null) {
			profile = new DmProfileV2("");
			profile.setDisplayName(json.optString("displayName"));
			profile.setFirstName(json.optString("firstName"));
			profile.setLastName(json.optString("lastName"));
			profile.setPhoneNumber(json.optString("phoneNumber"));
			profile.setEmailAddress(json.optString("emailAddress"));
			profile.setGender(json.optString("gender"));
			profile.setSignature(json.optString("signature"));
		} else {
			profile = new DmProfileV2(profJson);
		}

		imei = (json.optString("imei"));
		userId = (json.optString("userId"));
		mac = (json.optString("mac"));
		type = (json.optString("type"));
		osType = (json.optString("osType"));
		version = (json.optString("version"));
		versionCode = (json.optString("versionCode"));

		// The text after the first ':' of the decoded value is parsed with whitespace removed.
		// With no ':', indexOf gives -1, so the whole text is parsed. Empty or non-numeric text
		// leaves prestige at 0, as a missing key does.
		if (json.has("prestige")) {
			try {
				String strPrestige = json.getString("prestige");
				String strContent = new String(TextCodec.decode(strPrestige.toCharArray()));
				prestige = Integer.valueOf(strContent.substring(strContent.indexOf(":") + 1).replaceAll("\\s", ""));
			} catch (JSONException | NumberFormatException e) {
			}
		}
		// prestige2 is read after prestige, so a plain integer there overrides the decoded value;
		// toJson writes only prestige2.
		if (json.has("prestige2")) {
			try {
				prestige = json.getInt("prestige2");
			} catch (JSONException e) {
			}
		}

		// The input object is kept and reused by toJson, so keys this class does not read survive
		// a round trip, and every toJson call writes into this same object.
		this.json = json;
		// Unlike the other constructors, which set 1, a missing from key gives 0 here.
		from = json.optInt("from");
	}

	public final String getVersion() {
		return version;
	}

	public final String getVersionCode() {
		return versionCode;
	}

	public final String getOsType() {
		return osType;
	}

	public final String getImei() {
		return this.imei;
	}

	public final void setIdentity(DmUser user) {
		// A null user clears both type and userId.
		if (user != null) {
			type = String.valueOf(user.userType);
			userId = user.userId;
		} else {
			type = null;
			userId = null;
		}
	}

	public final String getUserId() {
		return userId;
	}

	public final int getPrestige() {
		return prestige;
	}

	public final String getSignature() {
		if (profile != null)
			return profile.getSignature();
		return "";
	}

	public final String getDisplayName() {
		if (profile != null)
			return profile.getName();
		return "";
	}

	private JSONObject toJson() {
		JSONObject json;
		if (this.json != null)
			json = this.json;
		else
			json = new JSONObject();

		try {
			// Putting null removes a key, so a null userId or type is left out and reads back as
			// an empty string through optString.
			json.put("profile", profile.toJson());
			json.put("userId", userId);
			json.put("type", type);
			json.put("mac", mac);
			json.put("imei", imei);
			json.put("osType", osType);
			json.put("version", version);
			json.put("versionCode", versionCode);
			json.put("prestige2", prestige);
			json.put("from", from);

			// These flat copies duplicate the nested profile for readers of the flat form; the
			// constructor ignores them whenever a profile object is present.
			json.put("firstName", profile.getFirstName());
			json.put("lastName", profile.getLastName());
			json.put("displayName", profile.getDisplayName());
			json.put("gender", profile.getGender());
			json.put("signature", profile.getSignature());
			json.put("emailAddress", profile.getEmailAddress());
			json.put("phoneNumber", profile.getPhoneNumber());
		} catch (JSONException e) {
		}

		return json;
	}

	public boolean equals(Object o) {
		boolean r;
		if ((o instanceof DmUserProfile)) {
			DmUserProfile dmUserProfileOther = (DmUserProfile) o;
			// A null imei never matches, not even this same object.
			r = (imei != null) && (imei.equals(dmUserProfileOther.imei));
		} else {
			r = false;
		}
		return r;
	}

	public int hashCode() {
		return imei != null ? imei.hashCode() : 0;
	}

	public String toString() {
		return toJson().toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The whole profile goes into the parcel as one JSON string, which DmUserProfileCreator
		// must parse back.
		dest.writeString(toJson().toString());
	}

}
