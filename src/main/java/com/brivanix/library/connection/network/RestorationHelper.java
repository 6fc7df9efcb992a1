package com.brivanix.library.connection.network;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves and restores the hotspot settings that Motorola devices keep apart from Wi-Fi, as JSON
 * text (SSID and key), through WifiManager.
 */
public class RestorationHelper {
	private final WifiManager wifiManager;

	public RestorationHelper(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Null when the settings can't be read.
	 */
	public String getMotoConfig() {
		try {
			WifiConfiguration config = wifiManager.getWifiApConfiguration();
			if (config == null) {
				return null;
			}
			JSONObject json = new JSONObject();
			json.put("ssid", config.SSID);
			json.put("key", config.preSharedKey);
			return json.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public void restoreMotoConfig(String saved) {
		try {
			JSONObject json = new JSONObject(saved);
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = json.optString("ssid", null);
			config.preSharedKey = json.optString("key", null);
			wifiManager.setWifiApConfiguration(config);
		} catch (JSONException e) {
		} catch (SecurityException e) {
		}
	}
}
