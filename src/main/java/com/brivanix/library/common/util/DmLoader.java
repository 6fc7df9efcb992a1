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
			// libjni is not shipped: nativeBytes stays null and the native methods throw when called.
		}
	}

	public static native String getKey();

	public static native String getSecret();

	public static native String getTencentSecret();

	public static native String getSinaSecret();
	public static native void aa(Context context);
	public static native byte[] bytesFromJNI();

}
