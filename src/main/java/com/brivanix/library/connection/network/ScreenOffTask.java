package com.brivanix.library.connection.network;

/**
 * With the screen off no one looks at the list of groups: scan results are dropped.
 */
class ScreenOffTask implements Runnable {
	private final DmWifiEventReceiver receiver;

	ScreenOffTask(DmWifiEventReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.taskRunner.setScanEnabled(false);
	}
}
