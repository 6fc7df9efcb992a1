/*
 * Receives system broadcasts for battery, airplane mode, Wi-Fi scan results, Wi-Fi state,
 * connectivity and screen on or off. For most actions it wraps the event in a task object that
 * holds this receiver and submits it to the shared NetworkManager. Scan-result and connectivity
 * events are first checked against the manager's state, and are dropped when the manager's
 * executor is shut down. Scan results are also dropped when scanning is disabled.
 */
package com.brivanix.library.connection.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import com.brivanix.library.common.log.DmLog;

public class DmWifiEventReceiver extends BroadcastReceiver {
	final static String TAG = DmWifiEventReceiver.class.getSimpleName();
	NetworkManager taskRunner;
	/**
	 * Both counters start at 4, and nothing in this class changes them.
	 */
	int scanRetries = 4;
	int connectRetries = 4;

	public DmWifiEventReceiver(NetworkManager runner) {
		this.taskRunner = runner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String actionName = intent.getAction();
		if (actionName.equals(Intent.ACTION_BATTERY_CHANGED)) {
			// battery extras are read but not used
			intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
			intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
		} else if (actionName.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
			// Each task gets this receiver, so the task can reach taskRunner and the retry
			// counters.
			AirplaneModeTask task = new AirplaneModeTask(this);
			taskRunner.execute(task);
		} else if (actionName.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
			ScanResultsTask task = new ScanResultsTask(this);
			// The task is already built, but it is only submitted while scanning is enabled and
			// the executor still accepts work. Otherwise the event is logged and dropped.
			if (!taskRunner.isScanEnabled()
					|| taskRunner.executor.isShutdown()) {
				DmLog.debug(TAG, "onActionScanResulAvailable() WiFi scan already disabled => Ignore");
			} else {
				taskRunner.execute(task);
			}
		} else if (actionName.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			WifiStateTask task = new WifiStateTask(this, intent);
			taskRunner.execute(task);
		} else if (actionName.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// The intent and context are passed along so the task can read the connectivity extras
			// later on the executor's thread.
			ConnectivityChangeTask task = new ConnectivityChangeTask(this,
					intent, context);
			// Connectivity events skip the scan-enabled check. Only a shut-down executor stops
			// them.
			if (!taskRunner.executor.isShutdown()) {
				taskRunner.execute(task);
			}
		} else if (actionName.equals(Intent.ACTION_SCREEN_OFF)) {
			// Screen-off, screen-on, airplane-mode and Wi-Fi-state tasks go to the runner with no
			// check on its state.
			ScreenOffTask task = new ScreenOffTask(this);
			taskRunner.execute(task);
		} else if (actionName.equals(Intent.ACTION_SCREEN_ON)) {
			ScreenOnTask task = new ScreenOnTask(this);
			taskRunner.execute(task);
		}
	}
}
