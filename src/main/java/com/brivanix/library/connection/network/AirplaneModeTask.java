package com.brivanix.library.connection.network;

import android.provider.Settings;

/**
 * Airplane mode turns the radios off: a group under way ends.
 */
class AirplaneModeTask implements Runnable {
	/** Code a group ends with when airplane mode comes on. */
	static final int CODE_AIRPLANE_MODE = 20;
	private final DmWifiEventReceiver receiver;

	AirplaneModeTask(DmWifiEventReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		NetworkManager nm = receiver.taskRunner;
		boolean on = Settings.Global.getInt(nm.context.getContentResolver(),
				Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		if (on) {
			nm.disconnect("AirplaneModeTask", CODE_AIRPLANE_MODE);
		}
	}
}
