package com.brivanix.library.connection.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.brivanix.library.common.net.WifiUtil;

/**
 * Connectivity changed: reaching the group's network while joining moves on to the login;
 * losing it while logged in ends the group.
 */
class ConnectivityChangeTask implements Runnable {
	/** Code a group ends with when its Wi-Fi link is lost. */
	static final int CODE_LINK_LOST = 23;
	private final DmWifiEventReceiver receiver;
	private final Intent intent;
	private final Context context;

	ConnectivityChangeTask(DmWifiEventReceiver receiver, Intent intent, Context context) {
		this.receiver = receiver;
		this.intent = intent;
		this.context = context;
	}

	@Override
	public void run() {
		NetworkManager nm = receiver.taskRunner;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean connected = wifi != null && wifi.isConnected();
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String ssid = connected && wm != null ? WifiUtil.getSsid(wm.getConnectionInfo()) : null;
		int state = nm.getState();
		if (state == NetworkManager.STATE_JOINING && ssid != null && ssid.equals(nm.targetSsid)) {
			nm.setState(NetworkManager.STATE_LOGIN);
			nm.onProgress("ConnectivityChangeTask: on " + ssid);
			// The group's host is the gateway of its network.
			int gateway = wm.getDhcpInfo() == null ? 0 : wm.getDhcpInfo().gateway;
			nm.login(gateway == 0 ? null : (gateway & 0xff) + "." + ((gateway >> 8) & 0xff) + "."
					+ ((gateway >> 16) & 0xff) + "." + ((gateway >> 24) & 0xff));
		} else if ((state == NetworkManager.STATE_LOGIN || state == NetworkManager.STATE_JOINED)
				&& (ssid == null || !ssid.equals(nm.targetSsid))) {
			nm.disconnect("ConnectivityChangeTask", CODE_LINK_LOST);
		}
	}
}
