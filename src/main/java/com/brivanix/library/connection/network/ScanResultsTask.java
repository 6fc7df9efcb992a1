package com.brivanix.library.connection.network;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.brivanix.library.common.net.WifiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * New scan results: the restoration data gets them, and the group networks among them go to the
 * service's clients as DmNetworkInfo.
 */
class ScanResultsTask implements Runnable {
	private final DmWifiEventReceiver receiver;

	ScanResultsTask(DmWifiEventReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		NetworkManager nm = receiver.taskRunner;
		DmRestorationData.doUpdateScanInWifiReady(nm.context, nm);
		WifiManager wm = (WifiManager) nm.context.getSystemService(Context.WIFI_SERVICE);
		List<ScanResult> results = wm == null ? null : wm.getScanResults();
		List<DmNetworkInfo> groups = new ArrayList<DmNetworkInfo>();
		if (results != null) {
			for (ScanResult result : results) {
				if (WifiUtil.isParsable(result.SSID, false)) {
					groups.add(new DmNetworkInfo(result));
				}
			}
		}
		nm.setNetworks(groups);
		nm.service.postUserList(groups);
	}
}
