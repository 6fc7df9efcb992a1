package com.brivanix.library.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Network, Wi-Fi, hotspot and mobile-data state through Android's own managers.
 */
public class ConnectivityUtil {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiEnabled(Context context) {
		WifiManager wm = getWifiManager(context);
		return wm != null && wm.isWifiEnabled();
	}

	public static boolean isWifiApEnabled(Context context) {
		WifiManager wm = getWifiManager(context);
		try {
			return wm != null && wm.isWifiApEnabled();
		} catch (SecurityException e) {
			return false;
		}
	}

	public static boolean isMobileDataEnabled(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return tm != null && tm.isDataEnabled();
		} catch (SecurityException e) {
			return false;
		}
	}

	/**
	 * Needs the system's permission to change data; without it nothing changes.
	 */
	public static void setMobileDataEnabled(Context context, boolean enabled) {
		TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			if (tm != null) {
				tm.setDataEnabled(enabled);
			}
		} catch (SecurityException e) {
		}
	}

	/**
	 * Motorola devices keep their own hotspot settings, saved and restored apart.
	 */
	public static boolean isMotoDevice(Context context) {
		return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("motorola");
	}

	private static WifiManager getWifiManager(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}
}
