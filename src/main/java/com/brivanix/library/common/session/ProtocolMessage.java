package com.brivanix.library.common.session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message between the devices of a group, one JSON object per line:
 * {"type":"ADD","body":[...]}. The numbered types are the ones the code builds by number.
 */
public class ProtocolMessage {
	public static final int TYPE_ADD = 1;
	public static final int TYPE_DELETE = 2;
	public static final int TYPE_UPDATE = 3;
	public static final int TYPE_LOGIN = 4;
	public static final int TYPE_LOGIN_RESPONSE = 5;
	/** A user notification for the peer's screens. */
	public static final int TYPE_NOTIFY = 6;
	/** A chat message. */
	public static final int TYPE_MESSAGE = 7;
	/** A file pushed to the peer; the body names it. */
	public static final int TYPE_FSP_FILE = 8;
	/** A message that goes with pushed files. */
	public static final int TYPE_FSP_MESSAGE = 9;

	private static final String[] NAMES = { null, "ADD", "DELETE", "UPDATE", "LOGIN", "LOGIN_RESPONSE",
			"NOTIFY", "MESSAGE", "FSP_FILE", "FSP_MESSAGE" };

	private String type;
	private JSONArray body = new JSONArray();

	public ProtocolMessage(int type) {
		this.type = NAMES[type];
	}

	/**
	 * Reads a received line; isValid tells whether it was a message.
	 */
	public ProtocolMessage(String text) {
		try {
			JSONObject json = new JSONObject(text);
			type = json.optString("type", null);
			JSONArray array = json.optJSONArray("body");
			if (array != null) {
				body = array;
			}
		} catch (JSONException e) {
			type = null;
		} catch (NullPointerException e) {
			type = null;
		}
	}

	public boolean isValid() {
		return type != null;
	}

	public String getType() {
		return type;
	}

	public boolean isType(int number) {
		return NAMES[number].equals(type);
	}

	/**
	 * The body becomes this one object.
	 */
	public void setBody(JSONObject object) {
		body = new JSONArray();
		body.put(object);
	}

	public JSONArray getBodyArray() {
		return body;
	}

	/**
	 * The first body object, or null.
	 */
	public JSONObject getBodyObject() {
		return body.optJSONObject(0);
	}

	public String encode() {
		return toString();
	}

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("body", body);
		} catch (JSONException e) {
		}
		return json.toString();
	}
}
