package com.brivanix.zapya.activity;

import com.brivanix.library.connection.service.client.ConnectionServiceListener;

import java.util.List;

/**
 * Feeds the connection screen: once the service is bound a scan starts, and the hotspots and
 * WLAN users it finds refresh the list on the UI thread.
 */
class ConnectionCallback extends ConnectionServiceListener {
	private final CreateConnActivity activity;

	ConnectionCallback(CreateConnActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConnectionServiceConnected() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!activity.isFinishing()) {
					activity.enableScan(true);
				}
			}
		});
	}

	@Override
	public void onUpdateNetworkInfo(final List networkInfoList) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (networkInfoList != null && !activity.isFinishing()) {
					activity.refreshHotspotList(networkInfoList);
				}
			}
		});
	}

	@Override
	public void onUpdateWlanUserList(final List wlanUsers) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (wlanUsers != null && !activity.isFinishing()) {
					activity.refreshWlanList(wlanUsers);
				}
			}
		});
	}
}
