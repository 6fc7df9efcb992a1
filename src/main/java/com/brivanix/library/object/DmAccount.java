/*
 * Holds one account's credentials, domain, tag and type, converting them to and from a JSON object
 * keyed by the field names. It also carries a dirty flag that callers read and clear in one step.
 * Equality and hashing rest on the username alone.
 */
package com.brivanix.library.object;

import org.json.JSONException;
import org.json.JSONObject;

public class DmAccount {

	/**
	 * Six to sixteen ASCII letters, digits or underscores.
	 */
	public static final String USERNAME_PATTERN = "[0-9a-zA-Z_]{6,16}";

	public static final int LEVEL_LOW = 2;
	public static final int LEVEL_MEDIUM = 4;
	public static final int LEVEL_HIGH = 6;
	public static final int LEVEL_MAX = 7;

	public String username;
	public String password;
	public String domain;
	public String usertag;
	public int type;
	public boolean dirty;

	public DmAccount() {
	}

	public JSONObject toJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("username", username);
			object.put("password", password);
			object.put("domain", domain);
			object.put("usertag", usertag);
			object.put("type", type);
		} catch (JSONException e) {
		}
		return object;
	}

	public DmAccount(JSONObject json) {
		fromJson(json);
	}

	public DmAccount fromJson(JSONObject json) {
		if (json != null) {
			// Missing keys become empty strings and a missing type becomes 0; a null argument
			// leaves every field as it was.
			username = json.optString("username");
			password = json.optString("password");
			domain = json.optString("domain");
			usertag = json.optString("usertag");
			type = json.optInt("type");
		}
		return this;
	}

	/**
	 * Only the first call after the flag is set reports true, because the flag is cleared before
	 * returning.
	 */
	public boolean consumeDirty() {
		boolean wasDirty = dirty;
		dirty = false;
		return wasDirty;
	}

	@Override
	public String toString() {
		return toJson().toString();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof DmAccount) {
			DmAccount a = (DmAccount) o;
			// Only the username is compared, and a null username makes the result false.
			return username != null && username.equals(a.username);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return username == null ? 0 : username.hashCode();
	}

}
