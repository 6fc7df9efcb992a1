package com.brivanix.library.connection.service;

import com.brivanix.library.connection.network.NetworkManager;

/**
 * Logs in to the device at the address, a user of the same Wi-Fi network, off the handler
 * thread.
 */
class WlanTask implements Runnable {
	private final DmConnectionService service;
	private final String address;

	WlanTask(DmConnectionService service, String address) {
		this.service = service;
		this.address = address;
	}

	@Override
	public void run() {
		NetworkManager nm = service.networkManager;
		if (nm.getState() == NetworkManager.STATE_LOGIN) {
			nm.login(address);
		}
	}
}
