package com.brivanix.zapya.connection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the "param" of an invite: a JSON object whose "type" says what the inviter wants
 * (0 push a file, 1 ask for a share, 2 push files) and whose "text" names the file or share.
 * The same values are read as content (text, type) and as payload (fileName, type).
 */
public class InviteParser {

	public static class Content {
		public int type;
		public String text;
		public String fileName;
	}

	public Content content;
	public Content payload;

	/**
	 * Returns null for an empty or non-JSON param.
	 */
	public static InviteParser parse(String param) {
		if (param == null || param.length() == 0) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(param);
			Content c = new Content();
			c.type = json.optInt("type", -1);
			c.text = json.optString("text", null);
			c.fileName = c.text;
			InviteParser parser = new InviteParser();
			parser.content = c;
			parser.payload = c;
			return parser;
		} catch (JSONException e) {
			return null;
		}
	}
}
