package com.brivanix.library.connection.network;

import com.brivanix.library.connection.service.DmConnectionService;

/**
 * Wi-Fi housekeeping for DmConnectionService's life: at start, network settings a group left
 * changed (the service ended before restoring them) are put back; at stop, a group still running
 * is ended, which restores the user's Wi-Fi.
 */
public class NetworkHelper {
	private static NetworkHelper instance;
	private final DmConnectionService service;

	private NetworkHelper(DmConnectionService service) {
		this.service = service;
	}

	public static synchronized void init(DmConnectionService service) {
		instance = new NetworkHelper(service);
		DmRestorationData.initialize(service.getApplicationContext());
	}

	public static synchronized NetworkHelper getInstance() {
		return instance;
	}

	public static synchronized void release() {
		instance = null;
	}

	public void start() {
		DmRestorationData.checkWifiConfigRestore(service.getApplicationContext());
	}

	public void stop() {
		NetworkManager nm = service.networkManager;
		if (nm != null && nm.getState() != NetworkManager.STATE_IDLE) {
			nm.disconnect(DmRestorationData.SOURCE_QUIT_APP, 0);
		}
	}
}
