package com.brivanix.library.connection.transport.core;

import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.common.session.ConnectionCallback;
import com.brivanix.library.common.session.ProtocolMessage;
import com.brivanix.library.common.session.SessionManager;
import com.brivanix.library.connection.service.DmConnectionService;
import com.brivanix.library.user.DmUserHandle;
import com.brivanix.library.user.UserHandleManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends and receives the group's messages over the links SessionManager opens, keyed by the
 * other device's address, and hands what arrives to DmConnectionService.
 */
public class ConnectionManager {
	static final String TAG = "ConnectionManager";
	private static ConnectionManager instance;

	private final Map<String, ConnectionCallback> links = new ConcurrentHashMap<String, ConnectionCallback>();
	private DmConnectionService service;
	private volatile String hostAddress;
	private volatile boolean running;

	public static synchronized ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	public void setService(DmConnectionService service) {
		this.service = service;
	}

	public void start() {
		running = true;
	}

	/**
	 * Closes every link; nothing is received afterwards.
	 */
	public void stop() {
		running = false;
		for (ConnectionCallback link : links.values()) {
			link.close();
		}
		links.clear();
		hostAddress = null;
	}

	public void release() {
		synchronized (ConnectionManager.class) {
			instance = null;
		}
		service = null;
	}

	void addLink(ConnectionCallback link) {
		links.put(link.getRemoteAddress(), link);
	}

	/**
	 * Sends to every device linked to this one.
	 */
	public void broadcast(String message) {
		for (ConnectionCallback link : links.values()) {
			link.send(message);
		}
	}

	public boolean send(String address, String message) {
		ConnectionCallback link = address == null ? null : links.get(address);
		return link != null && link.send(message);
	}

	/**
	 * Closes the link to the device at the address.
	 */
	public void disconnect(String address, int code) {
		ConnectionCallback link = address == null ? null : links.remove(address);
		if (link != null) {
			DmLog.d(TAG, "disconnect " + address + " code=" + code);
			link.close();
		}
	}

	/**
	 * Asks the host at the address to let the local user join.
	 */
	public boolean sendLoginRequest(String address, DmUserHandle localUser) {
		ConnectionCallback link = links.get(address);
		if (link == null) {
			link = SessionManager.getInstance().connect(address);
		}
		if (link == null) {
			return false;
		}
		ProtocolMessage pm = new ProtocolMessage(ProtocolMessage.TYPE_LOGIN);
		pm.setBody(localUser.toJson());
		return link.send(pm.encode());
	}

	public void sendLoginResponse(String address, JSONObject response) {
		ProtocolMessage pm = new ProtocolMessage(ProtocolMessage.TYPE_LOGIN_RESPONSE);
		pm.setBody(response);
		send(address, pm.encode());
	}

	/**
	 * The client's login was granted: the host's link carries the group from now on.
	 */
	public void joinHost(String address, DmUserHandle localUser) {
		hostAddress = address;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	void onMessage(ConnectionCallback link, String line) {
		DmConnectionService s = service;
		if (!running || s == null) {
			return;
		}
		String from = link.getRemoteAddress();
		DmUserHandle sender = UserHandleManager.getInstance().findByIp(from);
		if (sender != null) {
			sender.resetRetryCount();
		}
		ProtocolMessage pm = new ProtocolMessage(line);
		if (!pm.isValid()) {
			DmLog.w(TAG, "invalid message from " + from);
			return;
		}
		JSONObject body = pm.getBodyObject();
		if (pm.isType(ProtocolMessage.TYPE_LOGIN)) {
			if (body != null) {
				DmUserHandle user = new DmUserHandle(body);
				user.setIpAddr(from);
				s.postLoginRequest(user);
			}
		} else if (pm.isType(ProtocolMessage.TYPE_LOGIN_RESPONSE)) {
			if (body != null) {
				JSONArray users = body.optJSONArray("userList");
				s.postLoginResponse(body.optBoolean("isGranted") ? 1 : 0, body.optInt("reason"), users);
			}
		} else if (pm.isType(ProtocolMessage.TYPE_ADD) || pm.isType(ProtocolMessage.TYPE_DELETE)
				|| pm.isType(ProtocolMessage.TYPE_UPDATE)) {
			s.postGroupNotification(line);
		} else if (pm.isType(ProtocolMessage.TYPE_NOTIFY)) {
			s.postTextEvent(body == null ? null : body.toString(), 0);
		} else if (pm.isType(ProtocolMessage.TYPE_MESSAGE)) {
			s.postStatusText(body == null ? null : body.optString("text"), 0);
		} else if (pm.isType(ProtocolMessage.TYPE_FSP_FILE)) {
			s.postDialogString(body == null ? null : body.optString("path"));
		} else if (pm.isType(ProtocolMessage.TYPE_FSP_MESSAGE)) {
			s.postEventString(body == null ? null : body.optString("text"));
		}
	}
}
