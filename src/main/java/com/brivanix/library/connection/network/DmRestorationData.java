/*
 * Saves the device's network state before the app takes over Wi‑Fi and later puts it back: Wi‑Fi
 * on or off, the connected network's SSID and BSSID, hotspot on or off and its configuration,
 * mobile data and, below Honeycomb, the static IP settings. All state lives in static fields, so
 * initialize must run before the others, because wifiManager and externalApTable are set there and
 * several methods use them unchecked, and doSaveRestoration must run before either restore path.
 * Each restore path turns the hotspot off, brings Wi‑Fi up, picks a network with
 * recommendNetworkId and reconnects, either in the caller's thread or in a RestoreThread. The
 * blocking reconnect loops poll isRestorationStopped so another thread can cut them short, and
 * NetworkManager gets progress callbacks during the sleeps.
 */
package com.brivanix.library.connection.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.brivanix.library.db.ExternalApTable;
import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.common.net.ConnectivityUtil;
import com.brivanix.library.common.net.WifiUtil;
import com.brivanix.library.common.util.PrefsUtil;
import com.brivanix.library.user.UserManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds only static state and methods, so one saved snapshot is shared by every caller in the
 * process.
 */
public class DmRestorationData {

	/**
	 * Callers pass these as the source argument; the restore methods only require it to be
	 * non-empty and put it in their log text.
	 */
	public static final String SOURCE_STATE_READY = "DmWifiManager.STATE_READY";
	public static final String SOURCE_QUIT_APP = "QuitApp";

	private static final String TAG = DmRestorationData.class.getSimpleName();

	/**
	 * Set only by saveCurrentApSsid and null until a network has been saved; recommendNetworkId
	 * and getPrevNetId look for this SSID first.
	 */
	private static String prevNetSsid = null;
	private static String prevNetBssid = null;

	/**
	 * Defaults to true, so if no save has run, the exit path turns Wi‑Fi on instead of off.
	 */
	public static boolean prevWifiEnabled = true;
	/**
	 * Defaults to true, so restoreWifiConnection leaves a running hotspot alone unless a save
	 * recorded it as off.
	 */
	private static boolean prevWifiApEnabled = true;
	public static boolean prevMobileDataEnabled = false;
	/**
	 * Result of WifiUtil.copyConfig on the hotspot configuration read by reflection; stays null,
	 * or keeps its earlier value, when that read fails.
	 */
	private static WifiConfiguration prevWifiApConfig = null;

	public static WifiManager wifiManager = null;

	/**
	 * Opaque string from RestorationHelper.getMotoConfig, handed back unchanged to
	 * restoreMotoConfig.
	 */
	public static String motoApConfig = null;

	private static ExternalApTable externalApTable = null;
	/**
	 * Reused by every recommendNetworkId call and cleared at its start; it is only touched while
	 * holding apLock.
	 */
	private static List scanResultsPool = new ArrayList();
	/**
	 * new String gives a distinct object, so no other code that synchronizes on an equal interned
	 * literal shares this lock.
	 */
	private static final String apLock = new String("externalApLock");

	/**
	 * Set when doInitializationInWifiInit had to switch Wi‑Fi on; doUpdateScanInWifiReady consumes
	 * it once to finish connecting after the next scan.
	 */
	public static boolean isWaitingScanResult = false;

	/**
	 * Reset to false at the start of each restore; the reconnect loops check it between steps and
	 * stop early when it is true.
	 */
	public static boolean isRestorationStopped = false;

	/**
	 * Net ID of the last network saved by saveCurrentApSsid, or set through setRecentNetId; -1
	 * means none. The restore paths fall back to it when no scanned network qualifies.
	 */
	private static int recentNetId = -1;

	/**
	 * Being a false constant, every debug log guarded by it is skipped.
	 */
	private static final boolean LOG_ENABLED = false;

	/**
	 * Synchronized and idempotent: each object is created only while its field is null, and the
	 * WifiManager comes from the application context rather than the given one.
	 */
	public static synchronized void initialize(Context context) {
		if (null == externalApTable) {
			externalApTable = new ExternalApTable(context);
		}
		if (null == wifiManager) {
			wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		}
	}

	/**
	 * Closes the table when one was created; a null table makes this a no-op.
	 */
	public static void uninitialize() {
		if (null != externalApTable) {
			externalApTable.close();
		}
	}

	/**
	 * Runs only below Honeycomb. The wifi_config_restored flag, defaulting to true, works as a
	 * latch: values are saved only after the last save was restored, so a second save before any
	 * restore keeps the first snapshot.
	 */
	private static synchronized void saveToPreference(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

			boolean wifiConfigRestored = pref.getBoolean("wifi_config_restored", true);
			if (wifiConfigRestored) {
				// Save
				String wifiUseStaticIp = Settings.System.getString(context.getContentResolver(), Settings.System.WIFI_USE_STATIC_IP);
				String wifiStaticIp = Settings.System.getString(context.getContentResolver(), Settings.System.WIFI_STATIC_IP);
				String wifiStaticDns1 = Settings.System.getString(context.getContentResolver(), Settings.System.WIFI_STATIC_DNS1);
				String wifiStaticGateway = Settings.System.getString(context.getContentResolver(), Settings.System.WIFI_STATIC_GATEWAY);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("wifi_use_static_ip", wifiUseStaticIp);
				editor.putString("wifi_ip", wifiStaticIp);
				editor.putString("wifi_dns", wifiStaticDns1);
				editor.putString("wifi_gateway", wifiStaticGateway);
				// Marks a snapshot as pending so checkWifiConfigRestore will write it back.
				editor.putBoolean("wifi_config_restored", false);
				PrefsUtil.apply(editor);
			}
		}
	}

	/**
	 * Mirror of saveToPreference: writes the saved static IP settings back only while a snapshot
	 * is pending, then sets the flag to true so the restore happens once per save.
	 */
	public static synchronized void checkWifiConfigRestore(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

			boolean wifiConfigRestored = pref.getBoolean("wifi_config_restored", true);
			if (!wifiConfigRestored) {
				// Restore
				String wifiUseStaticIp = pref.getString("wifi_use_static_ip", "");
				String wifiStaticIp = pref.getString("wifi_ip", "");
				String wifiStaticDns1 = pref.getString("wifi_dns", "");
				String wifiStaticGateway = pref.getString("wifi_gateway", "");
				Settings.System.putString(context.getContentResolver(), Settings.System.WIFI_STATIC_IP, wifiStaticIp);
				Settings.System.putString(context.getContentResolver(), Settings.System.WIFI_STATIC_DNS1, wifiStaticDns1);
				Settings.System.putString(context.getContentResolver(), Settings.System.WIFI_STATIC_GATEWAY, wifiStaticGateway);
				Settings.System.putString(context.getContentResolver(), Settings.System.WIFI_USE_STATIC_IP, wifiUseStaticIp);

				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("wifi_config_restored", true);
				PrefsUtil.apply(editor);
			}
		}
	}

	/**
	 * A null context does nothing. helper is dereferenced only when isMotoDevice is true. Order
	 * matters only in that saveCurrentApSsid needs wifiManager, which initialize must already have
	 * set.
	 */
	public static void doSaveRestoration(Context context, RestorationHelper helper) {
		if (null != context) {
			if (ConnectivityUtil.isMotoDevice(context)) {
				motoApConfig = helper.getMotoConfig();
			}

			prevWifiEnabled = ConnectivityUtil.isWifiEnabled(context);
			int netId = WifiUtil.getCurrentNetId(context);
			// A negative ID means no current network; prevNetSsid, prevNetBssid and recentNetId
			// then keep their earlier values.
			if (0 <= netId) {
				saveCurrentApSsid(context, netId);
			}

			prevWifiApEnabled = ConnectivityUtil.isWifiApEnabled(context);
			prevMobileDataEnabled = ConnectivityUtil.isMobileDataEnabled(context);

			saveToPreference(context);

			// Wi-Fi AP configuration via reflection
			try {
				// getWifiApConfiguration is looked up by reflection; any failure is logged and
				// prevWifiApConfig keeps whatever it held before.
				Method getConfig = wifiManager.getClass().getDeclaredMethod("getWifiApConfiguration");
				Object obj = getConfig.invoke(wifiManager);
				if ((null != obj) && (obj instanceof WifiConfiguration)) {
					WifiConfiguration wifiApConfig = (WifiConfiguration) obj;
					prevWifiApConfig = WifiUtil.copyConfig(wifiApConfig);

					String info = new StringBuilder("doSaveRestoration()").append("previous WiFi AP config").append(" ssid=").append(prevWifiApConfig.SSID).toString();
				}
			} catch (Exception e) {
				String info = new StringBuilder("doSaveRestoration()").append("error=").append(e.getMessage()).toString();
				DmLog.e(TAG, info);
			}

			String info = new StringBuilder("doSaveRestoration()").append("prevWifiEnabled=").append(prevWifiEnabled).append(",prevNetId=").append(netId).append(",prevWifiApEnabled=").append(prevWifiApEnabled).append(",prevMobileDataEnabled=").append(prevMobileDataEnabled).toString();
		}
	}

	/**
	 * Uses the static wifiManager without a check, so initialize must have run.
	 */
	public static void setWifiEnabled(boolean targetWifiEnabled) {
		DmLog.d("Morgan", "restore setWifiEnabled:" + targetWifiEnabled);
		wifiManager.setWifiEnabled(targetWifiEnabled);
	}

	/**
	 * Returns without effect on a null context or a null or empty source. Turns the hotspot off,
	 * forces Wi‑Fi on, disconnects, restores the non‑Wi‑Fi settings and then picks a network to
	 * join.
	 */
	public static void doRestorationInWifiReady(String source, Context context, NetworkManager session, RestorationHelper helper) {
		String api = new StringBuilder("doRestorationInWifiReady").append("(source=").append(source).append(")").toString();
		if ((null == context) || (null == source) || (source.length() == 0)) {
			return;
		}
		String extra = new StringBuilder("Restore To:").append(" prevWifiEnabled=").append(prevWifiEnabled).append(",prevNetSsid=").append(prevNetSsid).append(",prevMobileDataEnabled=").append(prevMobileDataEnabled).toString();
		String info = new StringBuilder(api).append(extra).toString();
		if (LOG_ENABLED)
			DmLog.d(TAG, info);

		// Clears any stop request left from an earlier run so it cannot abort this one.
		isRestorationStopped = false;

		// Turn off WiFi AP
		boolean currWiFiApEnabled = ConnectivityUtil.isWifiApEnabled(context);
		if (currWiFiApEnabled) {
			WifiUtil.setWifiApEnabled(wifiManager, false, null);
			info = new StringBuilder(api).append("Disable existing WiFi AP:").toString();
			if (LOG_ENABLED)
				DmLog.d(TAG, info);
		}

		// Turn on WiFi
		boolean currWiFiEnabled = ConnectivityUtil.isWifiEnabled(context);
		if (!currWiFiEnabled) {
			info = new StringBuilder(api).append("WiFi not enabled.  Forcing WiFi to be enabled").toString();
			if (LOG_ENABLED)
				DmLog.d(TAG, info);

			setWifiEnabled(true);
		}

		session.onProgress(api);

		// Always disconnect first
		WifiUtil.disconnect(wifiManager);

		restoreNonWifiSettings(context, helper);

		int nextNetId = recommendNetworkId(context);

		int retry = 0;
		// With retry starting at 0 and the test retry <= 0, this makes at most one extra scan
		// after a 2 s sleep, so a failed recommendation costs about 2 s here.
		while ((nextNetId < 0) && (retry <= 0)) {
			session.onProgress(api);
			try {
				Thread.sleep(2000);
			} catch (Exception e) {
			}

			nextNetId = recommendNetworkId(context);
			retry++;
		}

		if (nextNetId < 0) {
			// Falls back to the last saved network; this may also be -1, in which case nothing is
			// reconnected.
			nextNetId = getRecentNetId();
		}

		// check for connect only when target net Id is valid
		if ((nextNetId >= 0) && !WifiUtil.isConnectedTo(context, nextNetId)) {
			// Passes inWifiExit false, so any reconnect runs in a RestoreThread and this method
			// returns without waiting for it.
			restoreWifiConnection(context, true, nextNetId, session, false);
		}
	}

	/**
	 * Same null and empty checks as doRestorationInWifiReady, but disconnects and restores the
	 * non‑Wi‑Fi settings before turning the hotspot off, then returns Wi‑Fi to its saved on/off
	 * state.
	 */
	public static void doRestorationInWifiExit(String source, Context context, NetworkManager session, RestorationHelper helper) {
		String api = new StringBuilder("doRestorationInWifiExit").append("(source=").append(source).append(")").toString();
		if ((null == context) || (null == source) || (source.length() == 0)) {
			return;
		}
		String extra = new StringBuilder().append("prevWifiEnabled=").append(prevWifiEnabled).append(",prevSsid=").append(prevNetSsid).append(",prevMobileDataEnabled=").append(prevMobileDataEnabled).toString();
		String info = new StringBuilder(api).append(extra).toString();
		if (LOG_ENABLED)
			DmLog.d(TAG, info);

		isRestorationStopped = false;
		WifiUtil.disconnect(wifiManager);
		restoreNonWifiSettings(context, helper);

		// Turn off WiFi AP
		boolean currWiFiApEnabled = ConnectivityUtil.isWifiApEnabled(context);
		if (currWiFiApEnabled) {
			WifiUtil.setWifiApEnabled(wifiManager, false, null);
			info = new StringBuilder(api).append("Disable existing WiFi AP:").toString();
			if (LOG_ENABLED)
				DmLog.d(TAG, info);
		}

		if (prevWifiEnabled) {
			setWifiEnabled(true);

			int nextNetId = recommendNetworkId(context);

			int retry = 0;
			// Up to two retries, so three recommendations in all with up to 4 s of sleep between
			// them.
			while ((nextNetId < 0) && (retry < 2)) {
				session.onProgress(api);
				try {
					Thread.sleep(2000);
				} catch (Exception e) {
				}

				nextNetId = recommendNetworkId(context);
				retry++;
			}

			int newNetId = nextNetId;
			if (newNetId < 0) {
				newNetId = getRecentNetId();
			}

			boolean targetWifiEnabled = prevWifiEnabled;
			// inWifiExit true makes the reconnect run in this thread, so the call can block for a
			// long time; a newNetId of -1 only sets Wi‑Fi on with no reconnect.
			restoreWifiConnection(context, targetWifiEnabled, newNetId, session, true);
		} else { // prevWiFiEnabled is false => shut down
			// Wi‑Fi was off before the save, so it is turned off and no network is chosen.
			setWifiEnabled(false);
		}
	}

	/**
	 * The helper configuration is restored only when one was saved and a helper is given. Mobile
	 * data is only ever turned back on here, never off.
	 */
	private static void restoreNonWifiSettings(Context context, RestorationHelper helper) {
		// Restore to the original Wi-Fi ap setting
		if (helper != null && motoApConfig != null) {
			helper.restoreMotoConfig(motoApConfig);
		}

		checkWifiConfigRestore(context);

		// Wi-Fi AP configuration via reflection
		if (null != wifiManager && null != prevWifiApConfig) {
			try {
				if (null != prevWifiApConfig.SSID) {
					Method setConfig = wifiManager.getClass().getDeclaredMethod("setWifiApConfiguration", WifiConfiguration.class);
					setConfig.invoke(wifiManager, prevWifiApConfig);

					String info = "Restored to previous wifi ap config[" + "ssid=" + prevWifiApConfig.SSID + "]";
				} else {
					String info = "Unable to restore to previous wifi ap config[" + "ssid=" + prevWifiApConfig.SSID + "]";
				}
			} catch (Exception e) {
				DmLog.d(TAG, "Restore wifi ap config error: " + e.toString());
			}
		}

		// Restore to previous mobile data connection enabled/disabled status
		if (prevMobileDataEnabled) {
			restoreMobileDataConnection(context, prevMobileDataEnabled);
		}
	}

	/**
	 * Wraps ssid in double quotes unless it already starts with one, the form
	 * WifiConfiguration.SSID uses, e.g. Home becomes "Home". A config matches when its BSSID is
	 * null or contains bssid; the loop does not break, so the last match wins. Exceptions, such as
	 * a null list from getConfiguredNetworks, are caught and the ID found so far is returned.
	 */
	private static int getNetIdFromWifiConfig(Context c, String ssid, String bssid) {
		int result = -1;
		if (null != c && ssid != null) {
			// check for quote in ssid
			String quote = "\"";
			String ssidPattern = ssid;
			if (!ssidPattern.startsWith(quote)) {
				ssidPattern = quote + ssid + quote;
			}

			WifiManager wifiManager = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			List<WifiConfiguration> configList = wifiManager.getConfiguredNetworks();
			try {
				for (WifiConfiguration config : configList) {
					if (ssidPattern.equals(config.SSID)) {
						if (null == config.BSSID || config.BSSID.contains(bssid)) {
							result = config.networkId;
						}
					}
				}
			} catch (Exception e) {
				DmLog.e(TAG, "error in searching for network ID:" + e.getMessage());
			}
		}
		return result;
	}

	// Restore to previous network id association
	private static void restoreWifiConnection(Context context, boolean targetWifiEnabled, int targetNetId, NetworkManager session, boolean inWifiExit) {
		// Turns the hotspot off only if it was off at save time, sets Wi‑Fi to targetWifiEnabled,
		// and when Wi‑Fi should be on and targetNetId is not -1, reconnects unless already on that
		// network.
		String api = "restoreWifiConnection()";
		// Disable WiFi Hotspot created by this application if it was initially
		// disabled
		boolean currWifiApEnabled = ConnectivityUtil.isWifiApEnabled(context);
		if (currWifiApEnabled && !prevWifiApEnabled) {
			WifiUtil.setWifiApEnabled(wifiManager, false, null);
			String extra = "Disable existing WiFi AP";
			String info = api + extra;
			if (LOG_ENABLED)
				DmLog.d(TAG, info);

		}

		// Restore to prevalent status on WiFi
		boolean currWiFiEnabled = ConnectivityUtil.isWifiEnabled(context);
		String msg = api + "currWiFiEnabled=" + currWiFiEnabled + ", targetWifiEnabled=" + targetWifiEnabled + ", prevNetSsid=" + prevNetSsid + ", targetNetId=" + targetNetId;

		if (LOG_ENABLED)
			DmLog.d(TAG, msg);

		// Wi‑Fi is set when its state differs from the target; when they match and the target is
		// off, it is set off again anyway.
		if (currWiFiEnabled != targetWifiEnabled) { // change WiFi
													// enabled/disbaled status
			String info = api + "Change to targetWifiEnabled=" + targetWifiEnabled;
			if (LOG_ENABLED)
				DmLog.d(TAG, info);

			setWifiEnabled(targetWifiEnabled);
		} else {
			if (!targetWifiEnabled) {
				setWifiEnabled(targetWifiEnabled);
			}
		}
		if (targetWifiEnabled && targetNetId != -1) {
			// Attempt to switch to the prevalent network ID
			int currNetId = WifiUtil.getCurrentNetId(context);
			String info = api + "Try to re-connect from current <" + currNetId + "> to target net ID <" + targetNetId + ">";
			if (LOG_ENABLED)
				DmLog.d(TAG, info);

			if (currNetId != targetNetId) {
				// The exit path reconnects in this thread; the other paths start a RestoreThread
				// with the same context, ID and session and return at once.
				if (inWifiExit) {
					info = api + "Invoking runRestoreWifiActions() in caller thread.";
					if (LOG_ENABLED)
						DmLog.d(TAG, info);

					reconnectWifiNetworkActions(context, targetNetId, session);
				} else {
					new RestoreThread(context, targetNetId, session).start();
					info = api + "Invoking restoredToPreviousNetwork() in worker thread.";
					if (LOG_ENABLED)
						DmLog.d(TAG, info);
				}
			}
		}
	}

	/**
	 * Tries three targets in turn, stopping at the first success or when a stop is requested: the
	 * given ID, a fresh recommendation, then the saved config for prevNetSsid. Either fallback may
	 * be -1 and is still passed on. Worst case each attempt takes about 12 s of enable polling
	 * plus 4 × 3 s of reconnect waits, so near 72 s in all.
	 */
	static void reconnectWifiNetworkActions(Context context, int targetNetId, NetworkManager session) {
		boolean okay = reconnectWifiNetwork(context, targetNetId, session);
		if (!okay && !isRestorationStopped) {
			int nextTarget = recommendNetworkId(context);
			okay = reconnectWifiNetwork(context, nextTarget, session);
			if (!okay && !isRestorationStopped) {
				int nextNext = getPrevNetId(context);
				reconnectWifiNetwork(context, nextNext, session);
			}
		}
	}

	/**
	 * Returns true only when the current network ID equals targetNetId after a reconnect attempt;
	 * returns false at once if Wi‑Fi never comes up or a stop is requested.
	 */
	private static boolean reconnectWifiNetwork(Context c, int targetNetId, NetworkManager session) {
		final String type = "reconnectWifiNetwork()";

		// Ensure WiFi is enabled
		boolean enabled = false;
		// It polls every second for up to 12 s, about what one reconnect target gets, turning the
		// hotspot off and WiFi on again, until WiFi reports enabled or the restoration is stopped.
		int polls = 0;
		while (!enabled && !isRestorationStopped && polls++ < 12) {
			if (ConnectivityUtil.isWifiEnabled(c)) {
				enabled = true;
			} else {
				String info = new StringBuilder(type).append("WiFi not enabled.  Forcing WiFi to be enabled").toString();
				if (LOG_ENABLED)
					DmLog.d(TAG, info);

				// Turn off WiFi AP, if it is enabled
				if (ConnectivityUtil.isWifiApEnabled(c)) {
					WifiUtil.setWifiApEnabled(wifiManager, false, null);
					info = new StringBuilder(type).append("Disable existing WiFi AP:").toString();
					if (LOG_ENABLED)
						DmLog.d(TAG, info);
				}
				setWifiEnabled(true);
			}
			try {
				Thread.sleep(1000);
			} catch (Exception ex) {
			}
		}
		// Wi‑Fi did not come up in time or a stop was requested; no reconnect is attempted.
		if (!enabled) {
			return false;
		}

		int currNetId = WifiUtil.getCurrentNetId(c);

		boolean okay = false;
		int count = 0;
		// At most four attempts, each enabling the target with disableOthers true, calling
		// reconnect and waiting 3 s.
		while ((!okay) && (count < 4)) {
			count++;

			String info = new StringBuilder(type).append("Reconnecting from current <").append(currNetId).append("> to target net ID <").append(targetNetId).append(">").toString();
			if (LOG_ENABLED)
				DmLog.d(TAG, info);

			if (isRestorationStopped) {
				info = new StringBuilder(type).append("Detected request to abort restoration to target net ID <").append(targetNetId).append(">").toString();
				if (LOG_ENABLED)
					DmLog.d(TAG, info);

				break;
			}

			wifiManager.enableNetwork(targetNetId, true);
			wifiManager.reconnect();

			try {
				// Progress is reported from the second attempt on.
				if (count > 1) {
					session.onProgress(type);
				}
				Thread.sleep(3000);
			} catch (Exception ex) {
			}

			currNetId = WifiUtil.getCurrentNetId(c);

			if (currNetId == targetNetId) {
				info = new StringBuilder(type).append("Reconnected to target net ID <").append(targetNetId).append(">").toString();
				if (LOG_ENABLED)
					DmLog.d(TAG, info);

				// Records the new SSID, BSSID and recentNetId so later restores prefer this
				// network.
				saveCurrentApSsid(c, targetNetId);
				okay = true;
			}

			// Check network manager status
			if (session != null && session.getWifiState() != WifiManager.WIFI_STATE_DISABLED) {
				info = new StringBuilder(type).append("WiFi state changed to [").append(session.getWifiState()).append("].  Stop reconnect.").toString();
				if (LOG_ENABLED)
					DmLog.d(TAG, info);

				break;
			}
		}

		return okay;
	}

	/**
	 * Overwrites only the mobile data part of the snapshot.
	 */
	public static void doSaveMobileDataConnection(Context context) {
		prevMobileDataEnabled = ConnectivityUtil.isMobileDataEnabled(context);
	}

	/**
	 * Acts only when mobile data was on at save time; if it was off, the current state is left
	 * alone.
	 */
	public static void doRestoreMobileDataConnection(Context context) {
		if (prevMobileDataEnabled) {
			restoreMobileDataConnection(context, prevMobileDataEnabled);
		}
	}

	// Restore to previous mobile data connection status
	private static void restoreMobileDataConnection(Context context, boolean targetMobileDataEnabled) {
		// Calls the setter only when the current state differs from the target; the callers in
		// this class only pass true.
		if (null != context) {
			String api = "restoreMobileDataConnection()";
			String info = new StringBuilder(api).append("prevMobileDataEnabled=").append(targetMobileDataEnabled).toString();
			if (LOG_ENABLED)
				DmLog.d(TAG, info);

			boolean currMobileDataEnabled = ConnectivityUtil.isMobileDataEnabled(context);
			if (targetMobileDataEnabled) {
				if (!currMobileDataEnabled) {
					info = new StringBuilder(api).append("Invoke API to restore to prevMobileDataEnabled=").append(targetMobileDataEnabled).toString();
					if (LOG_ENABLED)
						DmLog.d(TAG, info);

					ConnectivityUtil.setMobileDataEnabled(context, true);
				}
			} else {
				if (currMobileDataEnabled) {
					info = new StringBuilder(api).append("Invoke API to restore to prevMobileDataEnabled=").append(targetMobileDataEnabled).toString();
					if (LOG_ENABLED)
						DmLog.d(TAG, info);

					ConnectivityUtil.setMobileDataEnabled(context, false);
				}
			}
		}
	}

	/**
	 * Returns the network ID to connect to, or -1. If the saved SSID is in range and has a config,
	 * that ID wins at once; otherwise each in-range, non-excluded AP with a saved config is scored
	 * and the best is returned.
	 */
	private static int recommendNetworkId(Context context) {
		int result = -1;
		final String type = "recommendNetworkId()";

		List<ScanResult> scanResultList = wifiManager.getScanResults();
		// No scan results available; gives -1 without touching the pool.
		if (scanResultList == null) {
			String info = new StringBuilder(type).append("Scan results return NULL").toString();
			DmLog.e(TAG, info);

			return -1;
		}

		List<WifiConfiguration> configList = wifiManager.getConfiguredNetworks();

		// Filter out special SSID(s)
		List accessPoints = scanResultsPool;
		// Guards the shared pool, so concurrent calls do not clear or fill it while another
		// iterates.
		synchronized (apLock) {
			accessPoints.clear();
			if (scanResultList.size() > 0) {
				for (ScanResult scanResult : scanResultList) {
					// isSsidExcluded with true filters these scan entries out before any matching.
					if (!WifiUtil.isSsidExcluded(scanResult.SSID, true)) {
						accessPoints.add(scanResult);
					}
				}
			}

			if (accessPoints.size() > 0) {
				int bestScore = 0;
				int bestSsidMatchNetId = -1;
				int bestEvtApSignalLevel = -100;
				try {
					for (Iterator iterator = accessPoints.iterator(); iterator.hasNext();) {
						ScanResult scanResult = (ScanResult) iterator.next();
						// Returns early with the saved network's ID, skipping the scoring below;
						// if no config matches it, scanning continues.
						if (scanResult.SSID.equals(prevNetSsid)) {
							result = getNetIdFromWifiConfig(context, prevNetSsid, prevNetBssid);
							if (result >= 0) {
								return result;
							}
						}

						// record the external ap; the returned score is not needed here
						externalApTable.updateScore(scanResult.SSID, scanResult.BSSID);

						// Configured SSIDs carry quotes, so the scan SSID is wrapped before
						// comparing.
						String quoteSsidPattern = "\"" + scanResult.SSID + "\"";
						String bssid = scanResult.BSSID;
						int exactSsidMatchNetId = -1;
						int quoteSsidMatchNetId = -1;
						// Stops at the first config with this SSID: if its BSSID equals the
						// scan's, it is an exact match, otherwise an SSID-only match. Both kinds
						// are then scored the same way.
						for (WifiConfiguration config : configList) {
							if (quoteSsidPattern.equals(config.SSID) && bssid.equals(config.BSSID)) {
								exactSsidMatchNetId = config.networkId;
								break;
							}

							if (quoteSsidPattern.equals(config.SSID)) {
								quoteSsidMatchNetId = config.networkId;
								break;
							}
						}

						if (exactSsidMatchNetId >= 0) {
							// Prefer a higher score, else a stronger signal
							int evtSignalStrengthDiff = scanResult.level - bestEvtApSignalLevel;
							// This second updateScore call for the same AP supplies the score that
							// is compared.
							int score = externalApTable.updateScore(scanResult.SSID, scanResult.BSSID);
							// Replace on a higher score, else on a stronger signal than the best
							// so far. Example: A scores 2 at -70 dBm and is taken (2 > 0); B
							// scores 1 at -50 dBm, 1 is not above 2 but -50 - (-70) = 20 > 0, so B
							// replaces it and bestScore drops to 1. An AP with score 0 at -100 dBm
							// or weaker is never chosen.
							if (score > bestScore) {
								bestEvtApSignalLevel = scanResult.level;
								bestSsidMatchNetId = exactSsidMatchNetId;
								bestScore = score;
							} else if (evtSignalStrengthDiff > 0) {
								bestEvtApSignalLevel = scanResult.level;
								bestSsidMatchNetId = exactSsidMatchNetId;
								bestScore = score;
							}
						} else if (quoteSsidMatchNetId >= 0) {
							// Prefer a higher score, else a stronger signal
							int evtSignalStrengthDiff = scanResult.level - bestEvtApSignalLevel;
							int score = externalApTable.updateScore(scanResult.SSID, scanResult.BSSID);
							if (score > bestScore) {
								bestEvtApSignalLevel = scanResult.level;
								bestSsidMatchNetId = quoteSsidMatchNetId;
								bestScore = score;
							} else if (evtSignalStrengthDiff > 0) {
								bestEvtApSignalLevel = scanResult.level;
								bestSsidMatchNetId = quoteSsidMatchNetId;
								bestScore = score;
							}
						}
					}
					result = bestSsidMatchNetId;
				} catch (Exception ex) {
					// On any exception, such as a null config list, the best ID found so far is
					// returned.
					result = bestSsidMatchNetId;
					String info = new StringBuilder(type).append("Find target error: ").append(ex.toString()).toString();
					DmLog.d(TAG, info);
				}
			}
		}

		return result;
	}

	/**
	 * If Wi‑Fi is already on, connects now. If it is off, Wi‑Fi is normally switched on and
	 * connection is deferred to the next scan; it stays off when the hotspot runs with the saved,
	 * excluded SSID matching the user's own SSID, or on the checked model prefix.
	 */
	public static void doInitializationInWifiInit(Context context, NetworkManager session) {
		String api = new StringBuilder("doInitializationInWifiInit(").append(Build.MODEL).append(")").toString();
		// Turn on WiFi
		boolean currWiFiEnabled = ConnectivityUtil.isWifiEnabled(context);
		String note = new StringBuilder(api).append("isWifiEnabled=").append(currWiFiEnabled).toString();
		if (LOG_ENABLED)
			DmLog.d(TAG, note);

		if (!currWiFiEnabled) {
			boolean enableWiFi = true;

			if (ConnectivityUtil.isWifiApEnabled(context)) {
				// isSsidExcluded is called here with false, unlike the scan filter, which passes
				// true.
				if (null != prevWifiApConfig && null != prevWifiApConfig.SSID && WifiUtil.isSsidExcluded(prevWifiApConfig.SSID, false)) {
					String userSsid = UserManager.getInstance().getCurrentSsid(context, false);
					if (null != userSsid && prevWifiApConfig.SSID.equals(userSsid)) { // Self
																						// created
																						// Hotspot
						enableWiFi = false;
						// Reports this state value to the session instead of enabling Wi‑Fi.
						session.setWifiState(11);
					}
				} else { // No SSID information
					// Runs whenever the test above fails, including when an SSID is present but
					// not excluded, not only when SSID information is missing.
					String model = Build.MODEL;
					if (model.startsWith("ME525")) {
						enableWiFi = false; // do not enable
						String info = new StringBuilder(api).append("WiFi AP enabled on ").append(model).append(".").append("  No SSID, still not enable WiFi").toString();
						if (LOG_ENABLED)
							DmLog.d(TAG, info);

					}
				}
			}

			// Turns the hotspot off before switching Wi‑Fi on.
			if (enableWiFi) {
				// Turn off Hotspot
				WifiUtil.setWifiApEnabled(wifiManager, false, null);

				if (LOG_ENABLED)
					DmLog.d(TAG, api + "Disable existing WiFi AP and enable WiFi");

				// Turn on WiFi
				if (LOG_ENABLED)
					DmLog.d(TAG, api + "Enable WiFi");

				setWifiEnabled(true);
				session.onProgress(api);

				// Turn on scan result flag
				isWaitingScanResult = true;
			}
		} else {
			if (LOG_ENABLED)
				DmLog.d(TAG, api + "WiFi already enabled => ");

			// No scan wait is needed when Wi‑Fi is already on, so the connection step runs right
			// away.
			initializeWifiConnection(context, session);
		}
	}

	/**
	 * One-shot: the flag is cleared before connecting so repeated scan events do not start the
	 * connection again.
	 */
	public static void doUpdateScanInWifiReady(Context context, NetworkManager session) {
		if (isWaitingScanResult) {
			isWaitingScanResult = false;
			initializeWifiConnection(context, session);
		}
	}

	/**
	 * When connected to the current network or with none, picks a target via recommendNetworkId
	 * with up to two retries 2 s apart; when a current ID exists but is not connected, keeps that
	 * ID as the target.
	 */
	private static void initializeWifiConnection(Context context, NetworkManager session) {
		WifiManager wifiManager = null;
		int currNetId = WifiUtil.getCurrentNetId(context);
		int targetNetId = currNetId;
		if ((currNetId >= 0 && WifiUtil.isConnectedTo(context, currNetId)) || currNetId < 0) {
			wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

			// Attempt to switch to the preferred network ID
			targetNetId = recommendNetworkId(context);
			int retry = 0;
			while ((targetNetId < 0) && (retry < 2)) {
				session.onProgress("initializeWifiConnection()");
				try {
					Thread.sleep(2000);
				} catch (Exception e) {
				}

				targetNetId = recommendNetworkId(context);
				retry++;
			}
		}

		// A null session skips the reconnect altogether.
		if (null != session) {
			// Reconnects only while the session reports Wi‑Fi as disabled or disabling, with Wi‑Fi
			// forced on and inWifiExit false, so the work goes to a RestoreThread.
			if (session.getWifiState() == WifiManager.WIFI_STATE_DISABLED || session.getWifiState() == WifiManager.WIFI_STATE_DISABLING) {
				restoreWifiConnection(context, true, targetNetId, session, false);
			} else {
				String info = new StringBuilder("initializeWifiConnection()").append("WiFi state changed to [").append(session.getWifiState()).append("].  Stop initialize wifi reconnect.").toString();
				if (LOG_ENABLED)
					DmLog.d(TAG, info);
			}
		}
	}

	/**
	 * recentNetId is set even when connection info is null. SSID and BSSID come from the live
	 * connection rather than from netId, and they and the table entry are updated only when an
	 * SSID is read.
	 */
	private static void saveCurrentApSsid(Context context, int netId) {
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		recentNetId = netId;
		if (wifiInfo != null) {
			String ssid = WifiUtil.getSsid(wifiInfo);
			String bssid = wifiInfo.getBSSID();
			if (null != ssid) {
				prevNetSsid = ssid;
				prevNetBssid = bssid;
				externalApTable.save(prevNetSsid, bssid);
			}
		}
	}

	/**
	 * Quotes prevNetSsid unconditionally and returns the first config with that SSID; both tests
	 * return on the first SSID match, so the BSSID comparison does not change which ID is
	 * returned. Gives -1 for no saved SSID or no match.
	 */
	private static int getPrevNetId(Context c) {
		if (prevNetSsid == null || prevNetSsid.length() == 0)
			return -1;

		List<WifiConfiguration> configList = wifiManager.getConfiguredNetworks();
		String quotedSsid = "\"" + prevNetSsid + "\"";
		String bssid = prevNetBssid;
		for (WifiConfiguration config : configList) {
			if (quotedSsid.equals(config.SSID) && null != bssid && bssid.equals(config.BSSID)) {
				return config.networkId;
			}
			if (quotedSsid.equals(config.SSID)) {
				return config.networkId;
			}
		}
		return -1;
	}

	public static int getRecentNetId() {
		return recentNetId;
	}

	/**
	 * Lets other code replace the fallback ID the restore paths use when no scanned network
	 * qualifies.
	 */
	public static void setRecentNetId(int netId) {
		recentNetId = netId;
	}

	/**
	 * Overrides the saved mobile data state, which decides whether a later restore turns mobile
	 * data back on.
	 */
	public static void setPrevMobileDataEnabled(boolean mobileEnabled) {
		String type = "prevMobileDataEnabled set to: " + mobileEnabled;
		if (LOG_ENABLED)
			DmLog.d(TAG, type);
		prevMobileDataEnabled = mobileEnabled;
	}

}
