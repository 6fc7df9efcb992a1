package com.brivanix.zapya.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brivanix.library.common.app.AppContextHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the share requests waiting for a connection to a user, keyed by user id. The FSM of that
 * user takes them once it is connected; cancelling the connection drops them.
 */
public class ConnectionRegistry {
	private static ConnectionRegistry instance;
	private final Map<String, List<ShareRequest>> requests = new HashMap<String, List<ShareRequest>>();

	public static synchronized ConnectionRegistry getInstance() {
		if (instance == null) {
			instance = new ConnectionRegistry();
		}
		return instance;
	}

	/**
	 * Whether the device has a connected network at all.
	 */
	public static boolean isNetworkAvailable() {
		Context context = AppContextHolder.getAppContext();
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public synchronized void queueRequest(String userId, ShareRequest request) {
		if (userId == null || request == null) {
			return;
		}
		List<ShareRequest> list = requests.get(userId);
		if (list == null) {
			list = new ArrayList<ShareRequest>();
			requests.put(userId, list);
		}
		list.add(request);
	}

	public void register(String userId, ShareRequest request) {
		queueRequest(userId, request);
	}

	public void addRequest(String userId, ShareRequest request) {
		queueRequest(userId, request);
	}

	/**
	 * Replaces whatever was waiting for the user: only this request stays pending.
	 */
	public synchronized void putPendingRequest(String userId, ShareRequest request) {
		requests.remove(userId);
		queueRequest(userId, request);
	}

	/**
	 * The first request waiting for the user, or null.
	 */
	public synchronized Object getPendingRequest(String userId) {
		List<ShareRequest> list = requests.get(userId);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Removes and returns every request waiting for the user, in the order they came.
	 */
	public synchronized List<ShareRequest> takeRequests(String userId) {
		List<ShareRequest> list = requests.remove(userId);
		return list == null ? new ArrayList<ShareRequest>() : list;
	}

	public synchronized void cancelConnection(String userId) {
		requests.remove(userId);
	}
}
