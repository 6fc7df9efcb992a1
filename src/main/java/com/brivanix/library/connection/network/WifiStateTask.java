package com.brivanix.library.connection.network;

import android.content.Intent;
import android.net.wifi.WifiManager;

/**
 * Keeps the Wi-Fi state; Wi-Fi turning off while joining or joined ends the group.
 */
class WifiStateTask implements Runnable {
	/** Code a group ends with when Wi-Fi goes off under it. */
	static final int CODE_WIFI_OFF = 21;
	private final DmWifiEventReceiver receiver;
	private final Intent intent;

	WifiStateTask(DmWifiEventReceiver receiver, Intent intent) {
		this.receiver = receiver;
		this.intent = intent;
	}

	@Override
	public void run() {
		NetworkManager nm = receiver.taskRunner;
		int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
		nm.setWifiState(wifiState);
		int state = nm.getState();
		if (wifiState == WifiManager.WIFI_STATE_DISABLED
				&& (state == NetworkManager.STATE_JOINING || state == NetworkManager.STATE_LOGIN
						|| state == NetworkManager.STATE_JOINED)) {
			nm.disconnect("WifiStateTask", CODE_WIFI_OFF);
		}
	}
}
