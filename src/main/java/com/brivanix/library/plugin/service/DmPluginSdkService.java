/*
 * Runs as an Android service that gives every binding client one shared binder implementing the
 * plugin SDK interface. On creation it obtains the connection service proxy, binds it, and
 * attaches a connection listener only if the bind succeeds. Static helpers take the service and,
 * where needed, a JSON request string, and they do the concrete work: reflective analytics calls,
 * profile and user lookups, a storage path, a connection refresh, and launching invite or share
 * screens in a fixed package. The binder and listener are built from this instance when the fields
 * initialise. onDestroy detaches the listener and drops the proxy.
 */
package com.brivanix.library.plugin.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.common.profile.ProfileFormatter;
import com.brivanix.library.account.StorageManager2;
import com.brivanix.library.common.util.DmMobClickAgent;
import com.brivanix.library.connection.service.client.ConnectionServiceListener;
import com.brivanix.library.connection.service.client.DmConnectionServiceProxy;
import com.brivanix.library.plugin.service.client.IDmPluginSdkClient;
import com.brivanix.library.plugin.service.client.IDmPluginSdkClientCallback;
import com.brivanix.library.settings.PrefsManager;
import com.brivanix.library.user.DmUserHandle;
import com.brivanix.library.user.UserHandleManager;
import com.brivanix.library.user.UserManager;

import java.io.File;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service exposing the plugin SDK interface to plugin clients.
 */
public class DmPluginSdkService extends Service {

	private final String tag = "DmPluginSdkService";

	/**
	 * This is public and not final, so any code in the process can change it at runtime.
	 */
	public static int protocolVersion = 1;

	/**
	 * This is set in onCreate and cleared in onDestroy. Helpers that dereference it, such as
	 * requestConnectionState, throw NullPointerException outside that window.
	 */
	DmConnectionServiceProxy connectionProxy = null;

	UserManager userManager = UserManager.getInstance();

	/**
	 * This pairs a numeric id with a client callback binder.
	 */
	final class CallbackEntry {
		public int callbackId;
		public IDmPluginSdkClientCallback callback;
	}

	/**
	 * This is a raw Vector, so elements are not type-checked. Its methods synchronise on the
	 * vector itself, which makes single calls thread-safe across binder threads.
	 */
	Vector callbacks = new Vector();

	@Override
	public void onCreate() {
		super.onCreate();

		// let's bind
		if (connectionProxy == null) {
			connectionProxy = DmConnectionServiceProxy.getInstance();
		}

		// The listener is added only when bindService reports success. A failed bind leaves the
		// service with no connection callbacks, and onDestroy still calls removeListener.
		if (connectionProxy.bindService()) {
			connectionProxy.addListener(connectionCallback);
		}
		connectionProxy.isBound();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		String message = "onStartCommand() Received start id " + startId + ": "
				+ intent;

		// With START_NOT_STICKY, the system does not recreate the service after killing it unless
		// new start intents are pending.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (connectionProxy != null) {
			// The listener is removed before the reference is dropped, so the proxy no longer
			// calls back into a destroyed service.
			connectionProxy.removeListener(connectionCallback);
			connectionProxy = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every client receives the same binder instance, so all of them share one implementation
		// tied to this service.
		return binder;
	}

	/**
	 * Invokes the DmMobClickAgent method named in the request, passing the
	 * application context followed by the request's string arguments.
	 */
	static void invokeMobClickAgent(DmPluginSdkService service, String request)
			throws RemoteException {
		try {
			int i = 0;
			JSONObject object = new JSONObject(request);
			String methodName = object.optString("method");
			JSONArray arguments = object.optJSONArray("arguments");
			if (arguments == null) {
				arguments = new JSONArray();
			}
			// Slot 0 is reserved for the application context, so both arrays are one longer than
			// the JSON arguments. For example, {"method":"onEvent","arguments":["a","b"]} looks up
			// onEvent(Context, String, String).
			Object[] args = new Object[arguments.length() + 1];
			Class[] types = new Class[arguments.length() + 1];
			args[0] = service.getApplicationContext();
			types[0] = Context.class;
			for (; i < arguments.length(); i++) {
				args[i + 1] = arguments.optString(i);
				// optString always yields a String, so every argument type after slot 0 is
				// String.class.
				types[i + 1] = args[i + 1].getClass();
			}
			// getMethod needs exact parameter types, so a target taking int or Object does not
			// match and throws NoSuchMethodException. When the target is static, the receiver
			// passed to invoke is ignored.
			DmMobClickAgent.class.getMethod(methodName, types).invoke(
					DmMobClickAgent.class, args);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			DmLog.d("DmPluginSdkService", e.toString());
			// Any failure is rethrown as RemoteException with the original as cause, to fit the
			// remote-interface signature. This covers bad JSON, an unknown method, and an
			// exception thrown inside the invoked method.
			RemoteException remoteException = new RemoteException();
			remoteException.initCause(e);
			throw remoteException;
		}
	}

	static void logDebug(String message) {
		DmLog.d("pluginlog", message);
	}

	static String buildProfileInfo(DmPluginSdkService service) {
		// The option handed to plugin games is the app's sound setting.
		boolean enabled = PrefsManager.getInstance().isEnableBeepSound();
		return ProfileFormatter.format(service,
				service.userManager.getProfile(), enabled);
	}

	static String getDisplayName(String imei) {
		DmUserHandle h = UserHandleManager.getInstance().getUserHandle(imei);
		// This returns null when no handle exists for the id.
		return h != null ? h.getDisplayName() : null;
	}

	/**
	 * Returns the parent directory of the base storage path.
	 */
	static String getBaseParentDir() {
		String path = StorageManager2.getInstance().getBasePath();
		// This cuts at the last separator. "/sdcard/app/base" gives "/sdcard/app", and "/a/b/"
		// gives "/a/b". A path with no separator makes lastIndexOf return -1, and substring then
		// throws StringIndexOutOfBoundsException.
		return path.substring(0, path.lastIndexOf(File.separatorChar));
	}

	static void startInviteActivity(DmPluginSdkService service) {
		Intent intent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Service context
		// rather than an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Setting the package restricts resolution to that one app. If nothing there handles the
		// action, startActivity throws ActivityNotFoundException.
		intent.setPackage("com.brivanix.kuaiya");
		intent.setAction("com.brivanix.kuaiya.invite_action");
		service.startActivity(intent);
	}

	static void startSnsShare(DmPluginSdkService service, String request) {
		// The array has a fixed layout: message at index 0 and path at index 1. If the request is
		// not valid JSON, both stay null and the share screen is still launched.
		String[] shareArray = new String[2];
		try {
			JSONObject object = new JSONObject(request);
			String message = object.optString("message");
			String path = object.optString("path");
			shareArray[0] = message;
			shareArray[1] = path;
			new StringBuilder(String.valueOf(message)).append(path).toString();
		} catch (JSONException e) {
			e.getMessage();
		}
		Bundle bundle = new Bundle();
		// Receivers read the pair back under the "snsarray" key.
		bundle.putStringArray("snsarray", shareArray);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		intent.setPackage("com.brivanix.kuaiya");
		intent.setAction("com.brivanix.kuaiya.sns_share_action");
		service.startActivity(intent);
	}

	/**
	 * Reads path and category from the request; always returns null.
	 */
	static String readPathCategory(String reqData) {

		String path = null;
		String category = null;
		String result = null;
		try {
			JSONObject reqObj = new JSONObject(reqData);
			path = reqObj.getString("path");
			category = reqObj.optString("category");
		} catch (Exception e) {
			e.getMessage();
		}
		return result;

	}

	static String getUserDetail(String imei) {
		// A null id short-circuits to null without a lookup.
		DmUserHandle h = imei != null ? UserHandleManager.getInstance()
				.getUserHandle(imei) : null;
		return h != null ? h.getDetail() : null;
	}

	static String requestConnectionState(DmPluginSdkService service) {
		// This relies on onCreate having set connectionProxy. It returns null whatever the refresh
		// does.
		service.connectionProxy.refreshState();
		return null;
	}

	static String buildVersionInfo(String reqData) {
		String to = "";
		// The result is {} when the request is not JSON, lacks "imei", or names an unknown user.
		// Otherwise it is {"version": ...} taken from that user's profile.
		JSONObject obj = new JSONObject();
		try {
			JSONObject v = new JSONObject(reqData);
			obj = new JSONObject();
			to = v.getString("imei");
			DmUserHandle h = UserHandleManager.getInstance().getUserHandle(to);
			if (h != null)
				obj.put("version", h.getUserProfile().getVersion());
		} catch (JSONException e) {
			e.getMessage();
		}

		return obj.toString();
	}

	/**
	 * connectionProxy is still null when these two objects are constructed, because field
	 * initialisers run before onCreate.
	 */
	private final IDmPluginSdkClient.Stub binder = new PluginSdkClientImpl(this);

	private ConnectionServiceListener connectionCallback = new PluginConnectionListener(this);
}
