/*
 * Static state for the crack module, including the debug switch read by CrackLog.
 */
package com.rallero.video.crack.base;

import android.content.Context;

import com.e.a.a.a.CrackLoader;

public class CrackConfig {

	public static boolean debug = true;

	public static Context context;

	public static CrackLoader client;

	/**
	 * Call before using client; it stores the context, then initializes the loader.
	 */
	public static void init(Context context,String packageName) {
		CrackConfig.context = context;
		CrackConfig.client = CrackLoader.getInstance(context);
		client.initCrackUtil(packageName);
	}
}
