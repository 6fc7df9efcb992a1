/*
 * Thread that prepares a Looper for itself and runs its message loop; the crash handler starts it.
 */
package com.brivanix.zapya.application;

import android.os.Looper;

class LooperThread extends Thread {
	final DmApplication.CrashHandler crashHandler;
	LooperThread(DmApplication.CrashHandler crashHandler) {
		super();
		this.crashHandler = crashHandler;
	}

	@Override
	public void run() {
		// prepare() must come before loop(), since loop() throws on a thread that has no Looper.
		Looper.prepare();
		Looper.loop();
	}
}
