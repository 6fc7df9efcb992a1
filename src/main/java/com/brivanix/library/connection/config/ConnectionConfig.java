package com.brivanix.library.connection.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The group settings: the port the devices of a group talk on, and whether the host asks before
 * a device may join ("dm_connection_approval", on unless turned off). start() follows changes of
 * the setting, stop() stops following them.
 */
public class ConnectionConfig implements SharedPreferences.OnSharedPreferenceChangeListener {
	public static final String KEY_APPROVAL = "dm_connection_approval";
	public static final int DEFAULT_PORT = 20108;
	public static final int CONNECT_TIMEOUT = 10000;

	private static ConnectionConfig instance;
	private final SharedPreferences prefs;
	private volatile boolean approvalRequired;
	private final int port = DEFAULT_PORT;

	private ConnectionConfig(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		approvalRequired = prefs.getBoolean(KEY_APPROVAL, true);
	}

	public static synchronized void init(Context context) {
		if (instance == null) {
			instance = new ConnectionConfig(context);
		}
	}

	public static synchronized ConnectionConfig getInstance() {
		return instance;
	}

	public void start() {
		approvalRequired = prefs.getBoolean(KEY_APPROVAL, true);
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	public void stop() {
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	public int getPort() {
		return port;
	}

	public boolean isApprovalRequired() {
		return approvalRequired;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (KEY_APPROVAL.equals(key)) {
			approvalRequired = sharedPreferences.getBoolean(KEY_APPROVAL, true);
		}
	}
}
