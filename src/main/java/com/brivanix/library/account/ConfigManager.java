/*
 * Fetches remote configuration from /v2/configs and caches it in the "configuration"
 * SharedPreferences file. A full load (null key) parses a versioned payload of entries, each
 * holding rules whose conditions are evaluated against the device. The first matching rule's
 * description is stored under the entry name, with a key-version and a key-dirty flag beside it.
 * getConfigValue reads only from preferences and starts an asynchronous single-key fetch when the
 * key is dirty or unknown. pendingLoads keeps two loads of the same key from overlapping.
 */
package com.brivanix.library.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brivanix.library.f.tags.TagConfig;
import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.net.request.RequestManager;

public class ConfigManager {
	public static final String CONFIGS_PATH = "/v2/configs";
	public static final String BLACK_LIST = "black";
	public static final String WHITE_LIST = "white";
	public static final String INTEREST_KEY = "interest";
	public static final String OTAGS_KEY = "otags";
	private static final boolean LOG_ENABLED = true;
	public static final String OP_CHANNELS_KEY = "opchannels";
	public static final String BROADCAST_LOGIC_KEY = "broadcastLogic";
	public static final String OP_CHANNELS_UPDATE_TIME_KEY = "opchannels_updateTime";
	public static final String OP_CHANNELS_CHECK_VERSION_KEY = "opchannels_checkVersion";
	/**
	 * Read once from the "version" preference in the constructor. loadConfig writes a new version
	 * to preferences but does not update this field.
	 */
	public static int configVersion;
	private static final boolean CACHE_ENABLED = true;
	private static final String TAG = ConfigManager.class.getSimpleName();
	public static String CONFIG_PREF_NAME = "configuration";
	private static ConfigManager instance = null;
	static {
		// Created eagerly when the class loads, so GlobalState must already hold a Context by
		// then.
		instance = new ConfigManager();
	}

	public static ConfigManager getInstance() {
		return instance;
	}

	private SharedPreferences prefs;
	/**
	 * One editor is shared by every write path. Each path commits explicitly, so a put left
	 * uncommitted, such as "version" in loadConfig, is written by the next commit.
	 */
	private SharedPreferences.Editor editor;

	private ConfigManager() {
		prefs = GlobalState.getContext().getSharedPreferences(CONFIG_PREF_NAME,
				Context.MODE_PRIVATE);
		editor = prefs.edit();
		configVersion = prefs.getInt("version", 0);
		pendingLoads = Collections
				.synchronizedList(new ArrayList<String>());
	}

	class ConfigEntry {
		public String name;
		public int version;
		public ConfigRule[] rules;

		/**
		 * Rules are checked in array order and the first whose conditions all hold wins. Returns
		 * null when rules is null or none match.
		 */
		public ConfigRule firstMatchingRule() {
			if (rules == null)
				return null;
			for (ConfigRule r : rules) {
				if (r.evaluate())
					return r;
			}
			return null;
		}
	}

	class ConfigPayload {
		public int version;
		public ConfigEntry[] entries;
	}

	class ConfigRule {
		public String description;
		public ConditionFactory.Condition[] conditions;

		/**
		 * A rule with no conditions, or only null conditions from unknown names, matches. For
		 * example, conditions [version "<50", area] give true on build 40.
		 */
		public boolean evaluate() {
			if (conditions != null) {
				for (ConditionFactory.Condition c : conditions) {
					if (c != null && !c.evaluate())
						return false;
				}
			}
			return true;
		}
	}

	private ConditionFactory.Condition parseCondition(JSONObject co) {
		// n selects the condition type and d its argument. An unknown n yields null.
		return ConditionFactory.create(co.optString("n"), co.optString("d"));
	}

	private ConfigRule parseRule(JSONObject ro) {
		ConfigRule rule = new ConfigRule();
		rule.description = ro.optString("d");
		// f holds the conditions. An element that is not an object leaves a null slot, which
		// evaluate skips.
		JSONArray fs = ro.optJSONArray("f");
		if (fs != null) {
			rule.conditions = new ConditionFactory.Condition[fs.length()];
			for (int j = 0; j < fs.length(); j++) {
				try {
					JSONObject co = fs.getJSONObject(j);
					rule.conditions[j] = parseCondition(co);
				} catch (JSONException e) {
				}
			}
		}
		return rule;
	}

	private ConfigEntry parseEntry(JSONObject dObj, String defaultName) {
		ConfigEntry entry = new ConfigEntry();
		// A missing n falls back to defaultName, which is the requested key for single-key loads
		// and null for full loads.
		entry.version = dObj.optInt("v");
		entry.name = dObj.optString("n");
		if (TextUtils.isEmpty(entry.name)) {
			entry.name = defaultName;
		}

		// shareCircles and broadcastLogic are written straight to preferences during parsing and
		// get no rules. applyEntry therefore finds no rule for them and returns true without
		// storing anything.
		if ("shareCircles".equals(entry.name)) {
			ConfigRule rule = new ConfigRule();
			// Stores the raw i array as JSON text, which getShareCircles parses later.
			rule.description = dObj.optJSONArray("i").toString();
			editor.putString("shareCircles", rule.description);
			editor.commit();
		} else if ("broadcastLogic".equals(entry.name)) {
			ConfigRule rule = new ConfigRule();
			// i is read as an int and stored as text, so a missing i becomes "0".
			rule.description = String.valueOf(dObj.optInt("i"));
			editor.putString("broadcastLogic", rule.description);
			editor.commit();
		} else {
			// For other entries, i is the rule array. A non-object element leaves a null rule
			// slot.
			JSONArray rs = dObj.optJSONArray("i");
			if (rs != null) {
				entry.rules = new ConfigRule[rs.length()];
				for (int i = 0; i < rs.length(); i++) {
					try {
						JSONObject ro = rs.getJSONObject(i);
						entry.rules[i] = parseRule(ro);
					} catch (JSONException e) {
					}
				}
			}
		}
		return entry;
	}

	private ConfigPayload parsePayload(JSONObject response) {
		try {
			ConfigPayload cp = new ConfigPayload();
			cp.version = response.optInt("v");
			JSONArray entries = response.optJSONArray("d");
			// A missing d array throws here. The catch logs it and returns null, so neither the
			// version nor any entry is applied.
			cp.entries = new ConfigEntry[entries.length()];
			for (int i = 0; i < entries.length(); i++) {
				JSONObject dObj = entries.getJSONObject(i);
				ConfigEntry entry = parseEntry(dObj, null);
				cp.entries[i] = entry;
			}
			return cp;
		} catch (Exception e) {

			DebugLog.errorWithException(TAG, "parse", e);
			return null;
		}
	}

	/**
	 * Returns false, after marking the key dirty, when a rule matched but its description is null
	 * or the key is opchannels. When no rule matches it writes nothing and returns true. Otherwise
	 * it stores the description and clears the dirty flag.
	 */
	private synchronized boolean applyEntry(ConfigEntry entry) {
		String key = entry.name;

		ConfigRule tmp = entry.firstMatchingRule();
		if (tmp != null) {
			editor.putInt(key + "-version", entry.version);
			if (tmp.description == null || key.equals(OP_CHANNELS_KEY)) {
				editor.putBoolean(key + "-dirty", true);
				editor.commit();
				return false;
			}
			editor.putBoolean(key + "-dirty", false);
			editor.putString(key, tmp.description);
			editor.commit();
		}
		return true;
	}

	/**
	 * Compares the committed key-version preference with the payload's version. For example,
	 * stored 3 against payload 5 adds the key, while an equal or newer stored version is skipped.
	 */
	private void collectChanged(List<String> changed, ConfigEntry entry) {
		String key = entry.name;

		int version = prefs.getInt(key + "-version", 0);
		if (version < entry.version) {
			changed.add(key);
		}
	}

	public void reloadAll() {
		// A null name requests the whole /v2/configs payload, which loadConfig handles in its
		// full-payload branch.
		fetchConfig((String) null);
	}

	/**
	 * Returns the cached value at once, or "" if it was never stored. A dirty or absent flag also
	 * queues a fetch of /v2/configs/key, so a fresh value shows only on a later call.
	 */
	public synchronized String getConfigValue(String key) {
		Map<String, ?> cs = prefs.getAll();
		if (prefs.getBoolean(key + "-dirty", true)) {
			fetchConfig(key);
		}
		return prefs.getString(key, "");
	}

	/**
	 * Keys whose single-key load is in progress. Full loads are never tracked here.
	 */
	private List<String> pendingLoads;

	/**
	 * Returns false when the same key is already loading, or when a keyed load throws. Otherwise
	 * it returns true, including for null or empty responses.
	 */
	public boolean loadConfig(String key, String response) {
		if (key != null) {
			if (pendingLoads.contains(key)) {
				return false;
			}
			pendingLoads.add(key);
		}
		try {
			List<String> needReloads = new ArrayList<String>();
			DebugLog.debug(TAG, "Load config:" + response);
			// A null or empty response skips parsing but still reaches the interest refresh at the
			// end.
			if (response != null && !TextUtils.isEmpty(response)) {
				JSONObject json = new JSONObject(response);
				if (key == null) {
					ConfigPayload result = parsePayload(json);
					if (result != null) {
						// Only put on the editor here. It is written when applyEntry commits.
						editor.putInt("version", result.version);
						for (ConfigEntry entry : result.entries) {
							if (!applyEntry(entry)) {
								collectChanged(needReloads, entry);
							}
						}
					}
				} else {
					ConfigEntry entry = parseEntry(json, key);
					// shareCircles was already stored by parseEntry, so applyEntry is skipped for
					// it.
					if (!"shareCircles".equals(json.optString("n"))) {
						applyEntry(entry);
					}
				}
			}
			if (needReloads != null && needReloads.size() > 0) {
				for (String k : needReloads) {
					// opchannels is never re-fetched from this loop.
					if (!k.equals(OP_CHANNELS_KEY)) {
						fetchConfig(k);
					}
				}
			}
		} catch (Exception e) {
			DebugLog.errorWithException(TAG, "load", e);
			// Releases the key so that a later fetch can load it again.
			if (key != null) {
				pendingLoads.remove(key);
				return false;
			}
		}
		if (key != null) {
			pendingLoads.remove(key);
		}
		// Reached after every full load, even one whose parsing threw, and after each keyed load
		// that did not throw. Only keyed failures return early.
		TagConfig.getInterests();
		return true;
	}


	/**
	 * Enqueues a request with no response listener, so results arrive only through
	 * ConfigLoadParser calling loadConfig, which writes preferences.
	 */
	private void fetchConfig(String name) {
		String path = null;
		if (name != null) {
			path = CONFIGS_PATH + "/" + name;
		} else {
			path = CONFIGS_PATH;
		}
		ParsedRequest<Boolean> r = new ParsedRequest<Boolean>(0, path,
				new ConfigLoadParser(this, name), null);
		RequestManager.enqueue(null, r);
	}

	public synchronized String getOpChannels() {
		return prefs.getString(OP_CHANNELS_KEY, "");
	}

	public synchronized long getOpChannelsUpdateTime() {
		return prefs.getLong(OP_CHANNELS_UPDATE_TIME_KEY, 0);
	}

	/**
	 * Stores the current wall-clock time in milliseconds. getOpChannelsUpdateTime returns 0 until
	 * this is called.
	 */
	public synchronized void markOpChannelsUpdated() {
		editor.putLong(OP_CHANNELS_UPDATE_TIME_KEY, System.currentTimeMillis());
		editor.commit();
	}
	
	/**
	 * Commits immediately through the shared editor. getOpChannelsCheckVersion returns 0 until
	 * this is called.
	 */
	public void setOpChannelsCheckVersion(int version){
		editor.putInt(OP_CHANNELS_CHECK_VERSION_KEY, version);
		editor.commit();
	}
	
	public int getOpChannelsCheckVersion(){
		return prefs.getInt(OP_CHANNELS_CHECK_VERSION_KEY, 0);
	}

	public class ShareCircleItem {
		public int flags;
		public int category;
	}
	public int getChannelVersion() {
		return prefs.getInt("channelVersion", 0);
	}
	
	/**
	 * Parses the JSON text saved by parseEntry, and each element needs int cat and flag. A bad
	 * element stops parsing but keeps the items already read, for example 2 of 3.
	 */
	public List<ShareCircleItem> getShareCircles() {
		List<ShareCircleItem> items = new ArrayList<ShareCircleItem>();
		String value = prefs.getString("shareCircles", "");
		if (!TextUtils.isEmpty(value)) {
			try {
				JSONArray shareCirclesArray = new JSONArray(value);
				for (int j = 0; j < shareCirclesArray.length(); j++) {
					JSONObject sjObject = shareCirclesArray.getJSONObject(j);
					ShareCircleItem shareCircleItem = new ShareCircleItem();
					shareCircleItem.category = sjObject.getInt("cat");
					shareCircleItem.flags = sjObject.getInt("flag");
					items.add(shareCircleItem);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return items;
	}

	public boolean isBroadcastLogicEnabled() {
		// Reads the text written by parseEntry. "1" means enabled, and a missing value defaults to
		// "0".
		return Integer.parseInt(prefs.getString("broadcastLogic", "0")) == 1;
	}

	static class ConditionFactory {

		public static abstract class Condition {
			protected String value;

			public abstract boolean evaluate();
		}

		public static class VersionCondition extends Condition {

			@Override
			public boolean evaluate() {
				try {
					int current_version = NetworkUtil.getVersionCode();
					if (TextUtils.isEmpty(value))
						return false;
					// The first character picks the comparison: "<120" is true on build 119,
					// ">120" on build 121, and "=120" or "120" only on 120. An empty or
					// non-numeric value returns false.
					switch (value.charAt(0)) {
					case '<':
						return current_version < Integer.parseInt(value
								.substring(1));
					case '=':
						return current_version == Integer.parseInt(value
								.substring(1));
					case '>':
						return current_version > Integer.parseInt(value
								.substring(1));
					default:
						return current_version == Integer.parseInt(value);
					}
				} catch (Exception e) {
					return false;
				}
			}
		}

		/**
		 * Always matches. The value is not examined.
		 */
		public static class AreaCondition extends Condition {
			@Override
			public boolean evaluate() {
				return true;
			}
		}

		/**
		 * Maps the n names "version" and "area" to condition classes, which create instantiates
		 * reflectively.
		 */
		private static final Map<String, Class<?>> CONDITION_TYPES = new HashMap<String, Class<?>>();
		static {
			CONDITION_TYPES.put("version", VersionCondition.class);
			CONDITION_TYPES.put("area", AreaCondition.class);
		}

		public static Condition create(String name, String description) {
			if (CONDITION_TYPES.containsKey(name)) {
				Class<?> cls = CONDITION_TYPES.get(name);
				try {
					// Relies on the default no-arg constructor of each nested static class. A
					// failure is printed and create returns null.
					Condition n = (Condition) cls.newInstance();
					n.value = description;
					return n;
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

	}


}
