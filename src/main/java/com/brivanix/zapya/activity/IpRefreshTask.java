package com.brivanix.zapya.activity;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.brivanix.library.common.a.CommonConstants;
import com.brivanix.library.common.net.WifiUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Opens the open hotspot that invited friends join, then finds this device's address on it,
 * keeps it as "local_host_ip_address" and shows it.
 */
class IpRefreshTask implements Runnable {
	private final ZeroInviteActivity activity;

	IpRefreshTask(ZeroInviteActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Context context = activity.getApplicationContext();
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = CommonConstants.JOIN_ME_TAG;
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		WifiUtil.setWifiApEnabled(wm, true, config);
		final String host = findLocalAddress();
		if (host != null) {
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString("local_host_ip_address", host).apply();
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!activity.isFinishing()) {
					activity.updateIp(host);
				}
			}
		});
	}

	/**
	 * The first private IPv4 address of an interface that is up; null when there is none.
	 */
	static String findLocalAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
		}
		return null;
	}
}
