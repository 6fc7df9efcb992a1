package com.brivanix.library.connection.network;

import android.net.wifi.WifiConfiguration;

public class DmAssertHelper {

	static {
		// The native library loads once with the class, before either native check can run.
		System.loadLibrary("asserthelper");
	}

	public native void check(WifiConfiguration config, String version);

	public native void check2(WifiConfiguration config);
}
