package com.brivanix.zapya.connection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request about a share sent to another user once a connection to that user stands. Type 1
 * asks for the share whose JSON is the content. toString gives the form that parse reads.
 */
public class ShareRequest {
	public final int type;
	public final String content;

	public ShareRequest(int type, String content) {
		this.type = type;
		this.content = content;
	}

	/**
	 * Returns null when the text is not a request in the form toString writes.
	 */
	public static ShareRequest parse(String text) {
		if (text == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(text);
			return new ShareRequest(json.getInt("type"), json.optString("content", null));
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("content", content);
		} catch (JSONException e) {
		}
		return json.toString();
	}
}
