/*
 * Describes one site entry, built either in code with a name resource id or from a JSON object
 * with a literal name. The JSON path reads short keys, defaults en and uo to true, and may force
 * updateOptional back to true by comparing the entry's v with the app version code.
 */
package com.rallero.video.crack.base;

import android.content.res.Resources;
import android.text.TextUtils;

import org.json.JSONObject;

public class SiteEntry {
	/**
	 * Shared by all instances and filled by the first JSON-built entry; 0 means not yet loaded.
	 */
	private static int cachedVersionCode = 0;

	public String name;
	public String icon;
	public String url;
	public String channel;
	public boolean enabled;
	public boolean updateOptional = true;
	public int id;
	public int nameResId;
	public int order;
	public String displayName;
	public String extraParam;

	public SiteEntry(int id, int nameResId, int order, String url, String displayName, boolean enabled, String channel, String extraParam) {
		this.id = id;
		this.nameResId = nameResId;
		this.order = order;
		this.url = url;
		this.enabled = enabled;
		this.displayName = displayName;
		this.channel = channel;
		this.extraParam = extraParam;
	}

	public SiteEntry(int id, int nameResId, int order, String url, String displayName, boolean enabled, String channel) {
		this(id, nameResId, order, url, displayName, enabled, channel, null);

	}

	public SiteEntry(int id, int nameResId, int order, String url, String displayName, boolean enabled) {
		this(id, nameResId, order, url, displayName, enabled, null);

	}

	public SiteEntry(int id, int nameResId, int order, String url, String displayName) {
		this(id, nameResId, order, url, displayName, true);

	}

	public SiteEntry(JSONObject obj) {
		id = obj.optInt("id");
		name = obj.optString("name");
		icon = obj.optString("icon");
		url = obj.optString("url");
		enabled = obj.optBoolean("en", true);
		updateOptional = obj.optBoolean("uo", true);
		channel = obj.optString("ch");
		order = 0;
		nameResId = 0;
		displayName = name;

		if (cachedVersionCode == 0) {
			cachedVersionCode = getCurrentVersionCode();
		}

		int mv = obj.optInt("v");
		// An entry marked as not optional stays so only while its v is at least the app version:
		// with version 7, v 5 makes it optional, v 7 keeps it required, and a missing v reads as
		// 0.
		if (!updateOptional && mv < cachedVersionCode) {
			updateOptional = true;
		}
	}

	/**
	 * The code-built constructors never set name, so those entries fall back to the string
	 * resource.
	 */
	public String resolveName(Resources res) {
		return !TextUtils.isEmpty(name) ? name : res.getString(nameResId);
	}

	public int getCurrentVersionCode() {
		try {
			return CrackConfig.context.getPackageManager().getPackageInfo(CrackConfig.context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 2;
		}
	}
}
