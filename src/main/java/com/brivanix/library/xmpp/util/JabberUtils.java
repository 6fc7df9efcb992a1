package com.brivanix.library.xmpp.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;

import com.brivanix.library.api.ApiConfig;
import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.library.common.util.TextCodec;
import com.brivanix.library.provider.contract.MessageContract;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class JabberUtils {
	public static final String EXTRA_JABBER_ID = "jabberID";
	public static final String EXTRA_NICKNAME = "nickname";
	private static final int RANDOM_SUFFIX_LENGTH = 4 + ("" + System.currentTimeMillis()).length();
	public static final String SERVICE_ACTION = "com.brivanix.library.xmpp.service.XMPPSERVICE";
	public static final String CONFERENCE_DOMAIN = "conference.im.example";


	public static String stripHtml(String nick) {
		// remove all html tags except <br> and <img> from input
		return nick.replaceAll("<(?!br|img)[^>]+>", "").trim();
	}

	public static boolean isNumericId(String id) {
		return id != null && Pattern.compile("^\\d{4,}$").matcher(id).matches();
	}

	public static void validateJid(Editable jid) throws Exception {
		validateJid(jid.toString());
	}

	public static void validateJid(String jidStr) throws Exception {
		if (jidStr == null) {
			throw new Exception("Jabber-ID wasn't set!");
		}

		Matcher matcher = Pattern.compile("(?i)[a-z0-9\\-_\\.]++@[a-z0-9\\-_]++(\\.[a-z0-9\\-_]++)++").matcher(jidStr);
		if (!matcher.matches()) {
			throw new Exception("Configured Jabber-ID is incorrect!");
		}
	}

	public static String buildDeviceInfo() {
		String msg = null;
		try {
			JSONObject o = new JSONObject();
			o.put("p", android.os.Build.MODEL);
			o.put("i", NetworkUtil.getDeviceId());
			o.put("t", System.currentTimeMillis());
			msg = TextCodec.encode(o.toString().getBytes());
		} catch (JSONException e) {
			// Should never happen
		}
		return msg;
	}

	/**
	 * replacement for Integer.parseInt which uses a default value if String
	 * could not be parsed to Integer
	 * 
	 * @param str
	 *            string to parse as Integer
	 * @param def
	 *            default integer
	 * @return int from string or default value
	 */
	public static int parseIntOrDefault(String str, int def) {
		int result = def;
		try {
			result = Integer.parseInt(str);
		} catch (NumberFormatException e) {
		}
		return result;
	}

	public static String joinJid(String userName, String domain) {
		return userName + "@" + domain;
	}

	/**
	 * appendTimestamp used to get a unique value
	 * 
	 * @param deviceID
	 */
	public static String appendTimestamp(String deviceID) {
		return deviceID + System.currentTimeMillis();
	}

	public static boolean startsWithSafe(String name, String groupNamePrefix) {
		try {
			return name.startsWith(groupNamePrefix);
		} catch (Exception e) {

		}
		return false;
	}

	public static boolean hasMinimumLength(String jid) {
		try {
			String lastPart = stripDomain(jid);
			if (lastPart.length() >= RANDOM_SUFFIX_LENGTH)
				return true;
		} catch (Exception e) {

		}
		return false;
	}

	public static String stripDomain(String jid) {
		try {
			if (jid.lastIndexOf("@") == -1) {
				return jid;
			}
			return jid.substring(0, jid.lastIndexOf("@"));
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * The id part of a jid without resource or domain, so "123@host/res", "123@host" and "123"
	 * give the same key.
	 */
	public static String normalize(String jid) {
		if (jid == null) {
			return null;
		}
		int slash = jid.indexOf('/');
		return stripDomain(slash == -1 ? jid : jid.substring(0, slash));
	}

	public static String toFullJid(String uid) {

		if (TextUtils.isEmpty(uid)) {
			return null;
		} else if (uid.indexOf("@") == -1) {
			// group jids will have at least {4 digits} + 13 random = 17 digits,
			// longer ones will have at least 17
			if (uid.length() >= RANDOM_SUFFIX_LENGTH)
				uid += "@" + CONFERENCE_DOMAIN;
			else {
				String serverDomain = ApiConfig.getInstance().getDomainOrDefault(null);
				if (uid.length() > 8 && uid.length()>=11) {
				}

				uid += "@" + serverDomain;
			}

			return uid;
		}
		return uid;
	}

	public static Uri insertMessage(ContentResolver resolver, String uid, String json, long timestamp, String id, String prefix) {
		int type = 0;
		try {
			JSONObject rl = new JSONObject(json);
			type = rl.optInt("t", 0);
		} catch (Exception e) {

		}
		ContentValues cv = new ContentValues();
		cv.put("dir", 1);
		cv.put("fromUser", uid);
		cv.put("message", json);
		cv.put("status", 0);
		cv.put("date", timestamp);
		cv.put("session", id);
		cv.put("name", prefix);
		cv.put("type", type);
		return resolver.insert(MessageContract.CONTENT_URI, cv);

	}

}
