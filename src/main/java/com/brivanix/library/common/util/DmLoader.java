package com.brivanix.library.common.util;

import android.content.Context;

public class DmLoader {
	public static byte[] nativeBytes;

	static {
		try {
			System.loadLibrary("jni");
			// Runs after loadLibrary, because bytesFromJNI is native and needs the library loaded
			// before the first call.
			nativeBytes = bytesFromJNI();
		} catch (UnsatisfiedLinkError e) {
			// libjni is not shipped (stand-in): its native methods throw when called, and the AES key
			// for data kept on this device is made at random for this process; no key is invented.
			nativeBytes = new byte[16];
			new java.security.SecureRandom().nextBytes(nativeBytes);
		}
	}

	public static native String getKey();

	public static native String getSecret();

	public static native String getTencentSecret();

	public static native String getSinaSecret();
	/** Stand-in for libjni's start hook of the connection service (not shipped): it does nothing. */
	public static void aa(Context context) {
	}
	public static native byte[] bytesFromJNI();

}
