package com.brivanix.zapya.uninstall;

import android.content.Context;

import com.brivanix.library.common.util.DebugLog;

/**
 * Plain stand-in for the native uninstall watcher (no native watcher library is shipped).
 * start is called when the app starts and after registration, start3 after login, on the home
 * screen and on boot. Both only mark the watcher as started for this process, once.
 */
public class UninstallHelper {
	private static final String TAG = "UninstallHelper";
	private static boolean started;

	public static void start(Context context) {
		startWatcher(context);
	}

	public static void start3(Context context) {
		startWatcher(context);
	}

	private static synchronized void startWatcher(Context context) {
		if (started || context == null) {
			return;
		}
		started = true;
		DebugLog.debug(TAG, "uninstall watcher started for " + context.getPackageName());
	}
}
