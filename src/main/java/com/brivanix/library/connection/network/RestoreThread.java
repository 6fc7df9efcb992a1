package com.brivanix.library.connection.network;

import android.content.Context;

/**
 * Reconnects Wi-Fi to the network the user was on, off the caller's thread.
 */
class RestoreThread extends Thread {
	private final Context context;
	private final int netId;
	private final NetworkManager session;

	RestoreThread(Context context, int netId, NetworkManager session) {
		this.context = context;
		this.netId = netId;
		this.session = session;
	}

	@Override
	public void run() {
		DmRestorationData.reconnectWifiNetworkActions(context, netId, session);
	}
}
