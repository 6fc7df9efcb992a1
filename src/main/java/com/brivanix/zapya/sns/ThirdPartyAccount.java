/*
 * Holds a third-party login account's profile and token, and converts it to and from a JSON object
 * whose keys differ from the field names.
 */
package com.brivanix.zapya.sns;

import org.json.JSONObject;

public class ThirdPartyAccount {

	public String openId;
	public String nickname;
	public String avatarUrl;
	public String accessToken;
	public int gender;
	public long expiresIn = 0;
	public String remark = "";
	public int loginType;

	/**
	 * remark is not written. A failing put is swallowed, and the object built so far is returned.
	 */
	public static JSONObject toJson(ThirdPartyAccount account) {
		JSONObject accountJSON = new JSONObject();
		try {
			accountJSON.put("nick", account.nickname);
			accountJSON.put("avatar", account.avatarUrl);
			accountJSON.put("openId", account.openId);
			accountJSON.put("token", account.accessToken);
			accountJSON.put("gender", account.gender);
			accountJSON.put("expires_in", account.expiresIn);
			accountJSON.put("type", account.loginType);
		} catch (Exception e) {
		}

		return accountJSON;
	}

	/**
	 * Missing keys give empty strings and zeros. remark keeps its default empty string, so a round
	 * trip through toJson keeps every field except remark.
	 */
	public static ThirdPartyAccount fromJson(JSONObject jsonObject) {
		ThirdPartyAccount account = new ThirdPartyAccount();
		account.nickname = jsonObject.optString("nick");
		account.avatarUrl = jsonObject.optString("avatar");
		account.openId = jsonObject.optString("openId");
		account.accessToken = jsonObject.optString("token");
		account.gender = jsonObject.optInt("gender");
		account.expiresIn = jsonObject.optLong("expires_in");
		account.loginType = jsonObject.optInt("type");

		return account;
	}
}
