package com.brivanix.library.common.net;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

/**
 * Wi-Fi helpers. The app's own group networks are named GROUP_PREFIX-type-suffix-name, for
 * example "DM-2-a3f0-Alice": they are told apart from other access points by that form.
 */
public class WifiUtil {
	public static final String GROUP_PREFIX = "DM";
	private static final String SEP = "-";

	/**
	 * The id of the network Wi-Fi is on, or -1.
	 */
	public static int getCurrentNetId(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		return info == null ? -1 : info.getNetworkId();
	}

	public static boolean isConnectedTo(Context context, int netId) {
		return netId >= 0 && getCurrentNetId(context) == netId;
	}

	public static void disconnect(WifiManager wifiManager) {
		if (wifiManager != null) {
			wifiManager.disconnect();
		}
	}

	/**
	 * Turns the hotspot on or off through the platform's hidden call; where the platform has none,
	 * nothing changes.
	 */
	public static void setWifiApEnabled(WifiManager wifiManager, boolean enabled, WifiConfiguration config) {
		if (wifiManager == null) {
			return;
		}
		try {
			Method m = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class,
					boolean.class);
			m.invoke(wifiManager, config, enabled);
		} catch (Exception e) {
		}
	}

	/**
	 * The SSID without the quotes that WifiInfo puts around it; null when unknown.
	 */
	public static String getSsid(WifiInfo info) {
		String ssid = info == null ? null : info.getSSID();
		if (ssid == null || ssid.length() == 0 || WifiManager.UNKNOWN_SSID.equals(ssid)) {
			return null;
		}
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	public static WifiConfiguration copyConfig(WifiConfiguration config) {
		if (config == null) {
			return null;
		}
		WifiConfiguration copy = new WifiConfiguration();
		copy.SSID = config.SSID;
		copy.BSSID = config.BSSID;
		copy.preSharedKey = config.preSharedKey;
		copy.hiddenSSID = config.hiddenSSID;
		copy.allowedKeyManagement = (java.util.BitSet) config.allowedKeyManagement.clone();
		copy.allowedAuthAlgorithms = (java.util.BitSet) config.allowedAuthAlgorithms.clone();
		copy.allowedProtocols = (java.util.BitSet) config.allowedProtocols.clone();
		copy.allowedPairwiseCiphers = (java.util.BitSet) config.allowedPairwiseCiphers.clone();
		copy.allowedGroupCiphers = (java.util.BitSet) config.allowedGroupCiphers.clone();
		return copy;
	}

	/**
	 * Whether the SSID is one of the app's group networks, which are never kept as the network to
	 * go back to. With emptyToo an empty or missing SSID is excluded as well.
	 */
	public static boolean isSsidExcluded(String ssid, boolean emptyToo) {
		if (ssid == null || ssid.length() == 0) {
			return emptyToo;
		}
		return isParsable(ssid, false);
	}

	/**
	 * Whether the SSID has the group form. strict also asks for a hexadecimal suffix.
	 */
	public static boolean isParsable(String ssid, boolean strict) {
		String[] parts = split(ssid);
		if (parts == null) {
			return false;
		}
		return !strict || parts[2].matches("[0-9a-fA-F]+");
	}

	public static String parseType(String ssid) {
		String[] parts = split(ssid);
		return parts == null ? null : parts[1];
	}

	public static String parseSuffix(String ssid) {
		String[] parts = split(ssid);
		return parts == null ? "" : parts[2];
	}

	public static String parseName(String ssid) {
		String[] parts = split(ssid);
		return parts == null ? ssid : parts[3];
	}

	private static String[] split(String ssid) {
		if (ssid == null || !ssid.startsWith(GROUP_PREFIX + SEP)) {
			return null;
		}
		String[] parts = ssid.split(SEP, 4);
		if (parts.length < 4 || parts[1].length() == 0 || parts[2].length() == 0 || parts[3].length() == 0) {
			return null;
		}
		return parts;
	}

	/**
	 * Meters between two positions packed as wns: latitude times 1e6 in the high 32 bits,
	 * longitude times 1e6 in the low 32 bits.
	 */
	public static int distanceBetween(Long a, Long b) {
		double lat1 = Math.toRadians((int) (a >> 32) / 1e6);
		double lon1 = Math.toRadians((int) a.longValue() / 1e6);
		double lat2 = Math.toRadians((int) (b >> 32) / 1e6);
		double lon2 = Math.toRadians((int) b.longValue() / 1e6);
		double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon1) / 2), 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h))));
	}
}
