package com.brivanix.zapya.activity;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.brivanix.library.common.net.WifiUtil;

/**
 * Closes the invite hotspot when the invite screen finishes.
 */
class StopInviteTask implements Runnable {
	private final ZeroInviteActivity activity;

	StopInviteTask(ZeroInviteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiUtil.setWifiApEnabled(wm, false, null);
	}
}
