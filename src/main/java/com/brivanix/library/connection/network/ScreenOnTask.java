package com.brivanix.library.connection.network;

/**
 * The screen is back on: scan results count again while no group is being joined.
 */
class ScreenOnTask implements Runnable {
	private final DmWifiEventReceiver receiver;

	ScreenOnTask(DmWifiEventReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		NetworkManager nm = receiver.taskRunner;
		int state = nm.getState();
		nm.setScanEnabled(state == NetworkManager.STATE_IDLE || state == NetworkManager.STATE_HOST);
	}
}
