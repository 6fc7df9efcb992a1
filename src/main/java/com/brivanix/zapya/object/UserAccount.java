/*
 * Account record that adds a password and user id to BaseInfo's name, optionally filled from a
 * JSON string with keys un, pa and uid.
 */
package com.brivanix.zapya.object;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAccount extends BaseInfo {

	public String password;
	public String userId;

	public UserAccount() {
	}

	/**
	 * Missing keys become empty strings through optString; text that is not valid JSON leaves all
	 * three fields null.
	 */
	public UserAccount(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			userName = jsonObject.optString(KEY_USER_NAME);
			password = jsonObject.optString(KEY_PASSWORD);
			userId = jsonObject.optString(KEY_UID);
		} catch (JSONException e) {
		}
	}

	private static final String KEY_PASSWORD = "pa";
	private static final String KEY_USER_NAME = "un";
	private static final String KEY_UID = "uid";
}
