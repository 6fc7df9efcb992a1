package com.brivanix.library.connection.service;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.brivanix.library.common.app.AppContextHolder;
import com.brivanix.library.common.session.ProtocolMessage;
import com.brivanix.library.connection.network.DmConnectionInfo;
import com.brivanix.library.connection.network.NetworkManager;
import com.brivanix.library.connection.transport.core.ConnectionManager;
import com.brivanix.library.connection.transport.core.ConnectionState;
import com.brivanix.library.user.DmUserHandle;
import com.brivanix.library.user.DmWlanUser;
import com.brivanix.library.user.UserHandleManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * DmConnectionService's binder: each call of IDmConnectionService, as DmConnectionServiceProxy
 * makes it, handed to the service's network and connection managers.
 */
class ServiceStub extends IDmConnectionService.Stub {
	private final DmConnectionService service;

	ServiceStub(DmConnectionService service) {
		this.service = service;
	}

	private NetworkManager nm() {
		return service.networkManager;
	}

	@Override
	public boolean registerCallback(String id, IDmConnectionServiceCallback callback) {
		return callback != null && service.callbacks.register(callback);
	}

	@Override
	public boolean unregisterCallback(String id, IDmConnectionServiceCallback callback) {
		return callback != null && service.callbacks.unregister(callback);
	}

	/** Ends the group, whatever this device's part in it. */
	@Override
	public boolean disconnect(String id) {
		nm().disconnect(id, 0);
		return true;
	}

	/** A user action: answers the current network state. */
	@Override
	public int getStatus(String id) {
		return nm().getState();
	}

	@Override
	public String getDeviceAddress(String id) {
		return NetworkManager.getLocalAddress();
	}

	/** Starts a group on a hotspot of this device, with no key. */
	@Override
	public boolean isTrusted(String id) {
		nm().startGroup(null, NetworkManager.GROUP_HOTSPOT, false);
		return true;
	}

	/** Starts a group with the key and kind given. */
	@Override
	public boolean startServer(String id, String key, int type, boolean checkMode) {
		nm().startGroup(key, type, checkMode);
		return true;
	}

	@Override
	public void setState(int state) {
		nm().setWifiState(state);
	}

	/** Stops the group this device hosts. */
	@Override
	public boolean isBlocked(String id) {
		nm().stopGroup();
		return true;
	}

	/** Whether devices join without the host's approval. */
	@Override
	public boolean isAllowed(String id) {
		return !ConnectionState.isApprovalRequired();
	}

	/** Joins the group network named by SSID and BSSID, with the key if given. */
	@Override
	public boolean startHotspot(String id, String hostName, String ssid, String macWifi, String macWlan,
			String macP2p, String key) {
		nm().joinGroup(ssid, macWifi, key);
		return true;
	}

	/** Leaves the group this device joined. */
	@Override
	public boolean isVisible(String id) {
		nm().disconnect(id, 0);
		return true;
	}

	/** Lets the device at the address join without asking, once. */
	@Override
	public boolean authorize(String id, String address, String password) {
		service.pendingApprovals.add(service.new ConnectionKey(null, address));
		return true;
	}

	@Override
	public boolean isOnline(String id) {
		return nm().getState() != NetworkManager.STATE_IDLE;
	}

	@Override
	public boolean isGroupOwner(String id) {
		return service.isGroupHostFlag();
	}

	/** Scanning for groups on or off; on also turns Wi-Fi on and starts a scan. */
	@Override
	public void setEnabledTimed(boolean enabled, long ms) {
		nm().setScanEnabled(enabled);
		if (enabled) {
			WifiManager wm = (WifiManager) service.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (!wm.isWifiEnabled()) {
				wm.setWifiEnabled(true);
			}
			wm.startScan();
		}
	}

	/**
	 * On: the Wi-Fi settings are saved before scanning changes them; off: with no group, they are
	 * put back.
	 */
	@Override
	public void setDisabledTimed(boolean enabled, long ms) {
		nm().keepWifiState(enabled);
	}

	/** Starts a group on the current Wi-Fi network. */
	@Override
	public boolean connectTimed(String id, long ms) {
		nm().startGroup(null, NetworkManager.GROUP_WLAN, false);
		return true;
	}

	/** Joins the WLAN user's group by logging in to it. */
	@Override
	public boolean addWlanUser(String id, DmWlanUser user, long ms) {
		nm().joinWlanUser(user);
		return user != null;
	}

	/** Drops the links to the listed users. */
	@Override
	public boolean shareFiles(String id, List users, long ms, String reason) {
		if (users != null) {
			for (Object user : users) {
				if (user instanceof DmWlanUser) {
					ConnectionManager.getInstance().disconnect(((DmWlanUser) user).ip, 0);
				}
			}
		}
		return true;
	}

	/** Drops the link to the user with the given code. */
	@Override
	public boolean connectWlanUser(String id, DmWlanUser user, boolean notify, long code, long wait) {
		if (user != null) {
			ConnectionManager.getInstance().disconnect(user.ip, (int) code);
		}
		return user != null;
	}

	@Override
	public DmUserHandle getUserHandle(String id) {
		return UserHandleManager.getInstance().getUserHandle(id);
	}

	@Override
	public List getUsers(String id) {
		return new ArrayList<DmUserHandle>(UserHandleManager.getInstance().getUsers());
	}

	@Override
	public List getNetworks(String id) {
		return nm().getNetworks();
	}

	@Override
	public DmConnectionInfo getConnectionInfo(String id) {
		String host = ConnectionManager.getInstance().getHostAddress();
		return new DmConnectionInfo(nm().getState(), "WiFi", "", host == null ? "" : host);
	}

	/** The host's answer to a login request; a granted user is added to the group. */
	@Override
	public boolean connectToUser(String id, DmUserHandle user, boolean granted, long code, String name) {
		DmConnectionService.respondToLogin(service, user, granted, granted ? 1 : code);
		if (granted) {
			service.postUserAdded(user);
		}
		return true;
	}

	@Override
	public boolean setDeviceName(String id, String name) {
		nm().setDeviceName(name);
		return true;
	}

	@Override
	public String getDeviceName(String id) {
		return nm().getDeviceName();
	}

	/** Sends a user notification to the device at the address. */
	@Override
	public boolean setDeviceOwner(String address, String key, DmUserHandle user) {
		JSONObject body = new JSONObject();
		try {
			body.put("key", key);
			if (user != null) {
				body.put("user", user.toJson());
			}
		} catch (JSONException e) {
		}
		return send(address, ProtocolMessage.TYPE_NOTIFY, body);
	}

	/** Removes the user from the group. */
	@Override
	public boolean setUserPermission(String key, DmUserHandle user, boolean evict, String address) {
		if (user != null && evict) {
			service.postUserLogout(user);
		}
		return user != null;
	}

	/** Tells the device at the address about a file pushed to it. */
	@Override
	public boolean verifyPassword(String id, String address, String path) {
		JSONObject body = new JSONObject();
		try {
			body.put("path", path);
		} catch (JSONException e) {
		}
		return send(address, ProtocolMessage.TYPE_FSP_FILE, body);
	}

	@Override
	public boolean isLocked(String id) {
		return ConnectionState.isApprovalRequired();
	}

	/** A chat message for the user "to" at the address. */
	@Override
	public void sendMessage(String message, String to, String address) {
		JSONObject body = new JSONObject();
		try {
			body.put("to", to);
			body.put("text", message);
		} catch (JSONException e) {
		}
		send(address, ProtocolMessage.TYPE_MESSAGE, body);
	}

	/** The message that goes with pushed files. */
	@Override
	public void sendNotification(String id, String address, String message) {
		JSONObject body = new JSONObject();
		try {
			body.put("text", message);
		} catch (JSONException e) {
		}
		send(address, ProtocolMessage.TYPE_FSP_MESSAGE, body);
	}

	/** The local user's name. */
	@Override
	public String getVersion() {
		DmUserHandle me = service.localUserManager.getLocalUser();
		return me == null || me.getUserProfile() == null ? null : me.getUserProfile().getDisplayName();
	}

	/** Ready: a group can be started or joined now. */
	@Override
	public boolean isServiceRunning() {
		return nm() != null && nm().getState() == NetworkManager.STATE_IDLE;
	}

	/** Initialized: the service has set up its managers. */
	@Override
	public boolean isBusy() {
		return nm() != null;
	}

	@Override
	public boolean isScanning() {
		return nm().isScanEnabled();
	}

	@Override
	public boolean isSharing() {
		return AppContextHolder.transfers > 0;
	}

	/** Started: this device hosts a group. */
	@Override
	public boolean isRunning() {
		return nm().getState() == NetworkManager.STATE_HOST;
	}

	/** Joined: this device is a member of another device's group. */
	@Override
	public boolean isConnecting() {
		return nm().getState() == NetworkManager.STATE_JOINED;
	}

	private static boolean send(String address, int type, JSONObject body) {
		ProtocolMessage pm = new ProtocolMessage(type);
		pm.setBody(body);
		return ConnectionManager.getInstance().send(address, pm.encode());
	}
}
