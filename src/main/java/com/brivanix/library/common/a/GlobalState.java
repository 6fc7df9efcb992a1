/*
 * Keeps process-wide state in static fields: the application context, a device identifier and last
 * server time persisted to default shared preferences, an in-memory session token, and a readiness
 * flag. initialize must run first, since it stores the context the persisting setters need and
 * restores the saved identifier and time.
 */
package com.brivanix.library.common.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.brivanix.library.account.AccountManager;

public class GlobalState {

	private static Context context;
	private static String imei = null;
	private static String sessionToken = null;
	public static long serverTime = 0;
	public static boolean enabled = true;
	private static boolean ready = true;
	
	
	public static synchronized void initialize(Context appContext) {
		context = appContext;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		serverTime = sp.getLong("global_last_server_time", 0);
		imei = sp.getString("global_imei", null);
	}

	public static String getImei() {
		return imei;
	}

	/**
	 * Always updates the field, but writes only non-empty values, so a stored identifier survives
	 * a null or empty call.
	 */
	public static void setImei(String imei) {
		GlobalState.imei = imei;
		if (!TextUtils.isEmpty(imei)) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString("global_imei", imei);
			editor.commit();
		}
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Zero means none was saved or set; the device clock is returned instead.
	 */
	public static long getServerTime() {
		if (serverTime == 0)
			return System.currentTimeMillis();


		return serverTime;
	}

	public static void setServerTime(long stTime) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putLong("global_last_server_time", stTime);
		editor.commit();
		serverTime = stTime;
	}

	public static String getSessionToken() {
		return sessionToken;
	}

	public static void setSessionToken(String token) {
		GlobalState.sessionToken = token;
	}

	public static boolean isEnabled() {
		return true;
	}

	/**
	 * Runs the account manager's user-state check on every call before reading the flag.
	 */
	public static boolean isReady() {
		AccountManager.getInstance().checkUserState();
		return ready;
	}

	public static void setReady(boolean ready) {
		GlobalState.ready = ready;
	}
	

}
