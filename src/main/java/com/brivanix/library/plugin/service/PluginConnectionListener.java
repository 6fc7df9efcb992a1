package com.brivanix.library.plugin.service;

import android.os.RemoteException;

import com.brivanix.library.connection.service.client.ConnectionServiceListener;
import com.brivanix.library.user.DmUserHandle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the connection events on to the plugin callbacks registered for them, as JSON.
 */
class PluginConnectionListener extends ConnectionServiceListener {

	static final int EVENT_USER = 1;
	static final int EVENT_MESSAGE = 2;
	static final int EVENT_FILE = 3;
	static final int EVENT_GROUP = 4;

	final DmPluginSdkService service;

	PluginConnectionListener(DmPluginSdkService service) {
		this.service = service;
	}

	@Override
	public void onUserUpdate(DmUserHandle user, int status) {
		JSONObject event = new JSONObject();
		try {
			event.put("user", user.getUserProfile() != null ? user.getUserProfile().getImei() : null);
			event.put("status", status);
		} catch (JSONException e) {
			return;
		}
		notify(EVENT_USER, event.toString());
	}

	@Override
	public void onFspMessaged(String message) {
		notify(EVENT_MESSAGE, message);
	}

	@Override
	public void onFspFilePushed(String path) {
		notify(EVENT_FILE, path);
	}

	@Override
	public void onJoinGroupDone(int status, int reason) {
		notify(EVENT_GROUP, String.valueOf(status));
	}

	@Override
	public void onLeaveGroupDone(int status, int reason) {
		notify(EVENT_GROUP, String.valueOf(status));
	}

	/**
	 * A callback whose client is gone is dropped.
	 */
	private void notify(int eventType, String event) {
		for (Object o : new ArrayList(service.callbacks)) {
			DmPluginSdkService.CallbackEntry entry = (DmPluginSdkService.CallbackEntry) o;
			if (entry.callbackId != eventType) {
				continue;
			}
			try {
				entry.callback.onResult(event);
			} catch (RemoteException e) {
				service.callbacks.remove(entry);
			}
		}
	}
}
