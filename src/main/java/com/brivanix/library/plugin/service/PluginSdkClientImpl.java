package com.brivanix.library.plugin.service;

import android.os.RemoteException;

import com.brivanix.library.plugin.service.client.IDmPluginSdkClient;
import com.brivanix.library.plugin.service.client.IDmPluginSdkClientCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * What a plugin client may ask of DmPluginSdkService. Plugins register themselves with options
 * (setOption); getInfo runs the service request of the given type on its description.
 */
class PluginSdkClientImpl extends IDmPluginSdkClient.Stub {

	static final int INFO_MOB_CLICK = 0;
	static final int INFO_LOG = 1;
	static final int INFO_PROFILE = 2;
	static final int INFO_DISPLAY_NAME = 3;
	static final int INFO_BASE_DIR = 4;
	static final int INFO_INVITE = 5;
	static final int INFO_SNS_SHARE = 6;
	static final int INFO_PATH_CATEGORY = 7;
	static final int INFO_USER_DETAIL = 8;
	static final int INFO_CONNECTION_STATE = 9;
	static final int INFO_VERSION = 10;

	final DmPluginSdkService service;

	/** The options of each registered plugin, by package. */
	private final Map<String, Map<String, Integer>> plugins = new LinkedHashMap<String, Map<String, Integer>>();

	PluginSdkClientImpl(DmPluginSdkService service) {
		this.service = service;
	}

	@Override
	public String getInfo(int type, String description) throws RemoteException {
		switch (type) {
		case INFO_MOB_CLICK:
			DmPluginSdkService.invokeMobClickAgent(service, description);
			return null;
		case INFO_LOG:
			DmPluginSdkService.logDebug(description);
			return null;
		case INFO_PROFILE:
			return DmPluginSdkService.buildProfileInfo(service);
		case INFO_DISPLAY_NAME:
			return DmPluginSdkService.getDisplayName(description);
		case INFO_BASE_DIR:
			return DmPluginSdkService.getBaseParentDir();
		case INFO_INVITE:
			DmPluginSdkService.startInviteActivity(service);
			return null;
		case INFO_SNS_SHARE:
			DmPluginSdkService.startSnsShare(service, description);
			return null;
		case INFO_PATH_CATEGORY:
			return DmPluginSdkService.readPathCategory(description);
		case INFO_USER_DETAIL:
			return DmPluginSdkService.getUserDetail(description);
		case INFO_CONNECTION_STATE:
			return DmPluginSdkService.requestConnectionState(service);
		case INFO_VERSION:
			return DmPluginSdkService.buildVersionInfo(description);
		default:
			return null;
		}
	}

	@Override
	public synchronized List getPluginList() throws RemoteException {
		return new ArrayList<String>(plugins.keySet());
	}

	@Override
	public String getVersion() throws RemoteException {
		return String.valueOf(DmPluginSdkService.protocolVersion);
	}

	/**
	 * "registered" for a plugin that has set options, else "unregistered".
	 */
	@Override
	public synchronized String getStatus(String pkg) throws RemoteException {
		return plugins.containsKey(pkg) ? "registered" : "unregistered";
	}

	/**
	 * The value of the option key of any plugin, or null.
	 */
	@Override
	public synchronized String getExtra(String key) throws RemoteException {
		for (Map<String, Integer> options : plugins.values()) {
			if (options.containsKey(key)) {
				return String.valueOf(options.get(key));
			}
		}
		return null;
	}

	/**
	 * The plugin's options as a JSON object, or null for a plugin that is not registered.
	 */
	@Override
	public synchronized String getPluginInfo(String pkg) throws RemoteException {
		Map<String, Integer> options = plugins.get(pkg);
		return options == null ? null : new JSONObject(options).toString();
	}

	@Override
	public String getPackageName() throws RemoteException {
		return service.getPackageName();
	}

	@Override
	public synchronized void setOption(String pkg, String k, int v) throws RemoteException {
		Map<String, Integer> options = plugins.get(pkg);
		if (options == null) {
			options = new HashMap<String, Integer>();
			plugins.put(pkg, options);
		}
		options.put(k, v);
	}

	@Override
	public synchronized void removeOption(String pkg, String k, int v) throws RemoteException {
		Map<String, Integer> options = plugins.get(pkg);
		if (options != null) {
			options.remove(k);
			if (options.isEmpty()) {
				plugins.remove(pkg);
			}
		}
	}

	@Override
	public void registerCallback(IDmPluginSdkClientCallback cb, int eventType) throws RemoteException {
		DmPluginSdkService.CallbackEntry entry = service.new CallbackEntry();
		entry.callbackId = eventType;
		entry.callback = cb;
		service.callbacks.add(entry);
	}
}
