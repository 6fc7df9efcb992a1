package com.brivanix.library.connection.network;

import android.net.wifi.WifiConfiguration;

public class DmAssertHelper {

	static {
		// The native library loads once with the class, before either native check can run.
		try {
			System.loadLibrary("asserthelper");
		} catch (UnsatisfiedLinkError e) {
			// libasserthelper is not shipped: the native checks throw when called.
		}
	}

	public native void check(WifiConfiguration config, String version);

	public native void check2(WifiConfiguration config);
}
