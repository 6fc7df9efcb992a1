/*
 * Carries a user seen on the local network, using short upper-case JSON keys such as NICK, IP and
 * FR. fromJson reads and toString writes the same key set, and the parcel holds that JSON text, so
 * payload and sequence are not carried by it. Users match by imei only, and a null imei never
 * matches.
 */
package com.brivanix.library.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class DmWlanUser implements Parcelable {
	public String nickName;
	public String group;
	public String imei;
	public String id;
	public String os;

	public String zver;
	public String deviceCode;

	public String ip;
	public String signature;

	public int type;

	public byte[] payload;

	public int state;

	public boolean doNotDisturb;

	public int from = 1;

	public long sequence;

	public static final Parcelable.Creator CREATOR = new DmWlanUserCreator();

	public static DmWlanUser fromJson(JSONObject json) {
		DmWlanUser wlanUser = new DmWlanUser();

		try {
			// Without an IP key nothing is read, and a missing NICK throws before any field is
			// set; either way the result is a blank user with from 1.
			if (json.has("IP")) {
				wlanUser.nickName = json.getString("NICK");
				wlanUser.group = json.optString("GRP");
				wlanUser.imei = json.optString("IMEI");

				wlanUser.os = json.optString("OS");
				wlanUser.deviceCode = json.optString("ZCOD");
				wlanUser.zver = json.optString("ZVER");

				wlanUser.signature = json.optString("SIG");

				wlanUser.id = json.optString("ID");
				wlanUser.type = json.optInt("TYPE");

				wlanUser.state = json.optInt("ST");
				wlanUser.doNotDisturb = json.optBoolean("DN");

				// A missing FR gives 0, replacing the field's default of 1.
				wlanUser.from = json.optInt("FR");
				wlanUser.ip = json.getString("IP");
			}
		} catch (JSONException e) {
		}

		return wlanUser;
	}

	public static DmWlanUser fromJsonString(String jsonString) {
		DmWlanUser wlanUser;

		try {
			JSONObject json = new JSONObject(jsonString);
			wlanUser = fromJson(json);
		} catch (JSONException e) {
			// Unparsable text gives a blank user rather than null.
			wlanUser = new DmWlanUser();
		}

		return wlanUser;
	}

	public String toString() {
		JSONObject json = new JSONObject();

		try {
			// Null fields drop out, since put with null removes the key; fromJson then reads them
			// as empty strings, except NICK and IP, whose absence yields a blank user.
			json.put("NICK", nickName);
			json.put("IMEI", imei);

			json.put("ZVER", zver);
			json.put("ZCOD", deviceCode);
			json.put("OS", os);

			json.put("IP", ip);

			json.put("GRP", group);
			json.put("SIG", signature);
			json.put("ID", id);
			json.put("TYPE", type);

			json.put("ST", state);
			json.put("DN", doNotDisturb);
			json.put("FR", from);
		} catch (JSONException e) {
		}

		return json.toString();
	}

	public boolean equals(Object o) {
		boolean r;

		if ((o instanceof DmWlanUser)) {
			DmWlanUser wlanUserOther = (DmWlanUser) o;
			r = (imei != null) && (imei.equals(wlanUserOther.imei));
		} else {
			r = false;
		}

		return r;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(toString());
	}
}
