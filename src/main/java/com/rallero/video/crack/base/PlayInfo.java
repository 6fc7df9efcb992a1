/*
 * Carries the resolved playback data for a video and round-trips it through a JSON string: the
 * String constructor reads what toString writes, and the URL list can be flattened to a
 * bar-separated string and split back.
 */
package com.rallero.video.crack.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayInfo {
	public String lang;
	public String title;
	public boolean rtmp;
	public JSONArray trueUrls = new JSONArray();
	public String userAgent;
	public long size = -1;
	public String pptvServer;
	public JSONArray lengthArray = new JSONArray();

	public PlayInfo() {

	}

	public PlayInfo(String json) {
		try {
			// If trueUrls is missing or the text is not JSON, the swallowed exception skips every
			// later field, which keeps its default; a missing size reads as 0, not -1.
			JSONObject obj = new JSONObject(json);
			trueUrls = obj.getJSONArray("trueUrls");
			userAgent = obj.optString("userAgent");
			size = obj.optLong("size");
			pptvServer = obj.optString("pptvServer", null);
			lengthArray = obj.optJSONArray("lengthArray");
			title = obj.optString("title");
			rtmp = obj.optBoolean("rtmp", false);
			lang = obj.optString("lang");
		} catch (JSONException e) {
		}
	}

	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("trueUrls", trueUrls);
			obj.put("userAgent", userAgent);
			obj.put("size", size);
			obj.put("pptvServer", pptvServer);
			obj.put("lengthArray", lengthArray);
			obj.put("title", title);
			obj.put("rtmp", rtmp);
			obj.put("lang", lang);
		} catch (JSONException e) {
		}

		return obj.toString();
	}

	/**
	 * Each URL is followed by a bar, so URLs a and b give a|b|, and splitUrls on that returns [a,
	 * b] because split drops trailing empty strings.
	 */
	public String joinTrueUrls() {
		if (trueUrls != null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < trueUrls.length(); i++) {
				try {
					sb.append(trueUrls.get(i).toString());
					sb.append("|");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return sb.toString();
		}

		return "";
	}

	public static String[] splitUrls(String urlStr) {
		return urlStr.split("\\|");
	}
}
