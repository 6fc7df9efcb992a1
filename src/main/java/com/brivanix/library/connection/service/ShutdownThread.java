package com.brivanix.library.connection.service;

import com.brivanix.library.connection.network.DmRestorationData;

import java.util.concurrent.TimeUnit;

/**
 * Finishes the service's shutdown off the main thread: Wi-Fi work already queued (such as
 * restoring the user's network) runs to its end, then the Wi-Fi side is released.
 */
class ShutdownThread extends Thread {
	static final long WAIT_SECONDS = 30;
	private final DmConnectionService service;

	ShutdownThread(DmConnectionService service) {
		super("DmConnectionServiceShutdown");
		this.service = service;
	}

	@Override
	public void run() {
		service.networkManager.release();
		try {
			service.networkManager.executor.awaitTermination(WAIT_SECONDS, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
		DmRestorationData.uninitialize();
	}
}
