package com.brivanix.zapya.activity;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.brivanix.library.common.a.CommonConstants;
import com.brivanix.library.common.net.WifiUtil;
import com.brivanix.library.connection.network.NetworkManager;

/**
 * Opens the open hotspot that invited friends join, then finds this device's address on it,
 * keeps it as "local_host_ip_address" and shows it.
 */
class IpRefreshTask implements Runnable {
	private final ZeroInviteActivity activity;

	IpRefreshTask(ZeroInviteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Context context = activity.getApplicationContext();
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = CommonConstants.JOIN_ME_TAG;
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		WifiUtil.setWifiApEnabled(wm, true, config);
		final String host = NetworkManager.getLocalAddress();
		if (host != null) {
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString("local_host_ip_address", host).apply();
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!activity.isFinishing()) {
					activity.updateIp(host);
				}
			}
		});
	}
}
