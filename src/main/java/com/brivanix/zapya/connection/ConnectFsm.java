package com.brivanix.zapya.connection;

import android.content.Context;
import android.content.Intent;

import com.brivanix.library.common.app.AppContextHolder;
import com.brivanix.library.connection.service.client.ConnectionServiceListener;
import com.brivanix.library.connection.service.client.DmConnectionServiceProxy;
import com.brivanix.library.user.DmUserHandle;
import com.brivanix.library.user.DmWlanUser;
import com.brivanix.library.user.UserHandleManager;
import com.brivanix.library.user.UserInfo;
import com.brivanix.zapya.activity.connection.ConnectionPasswordActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The connection state machine for one other user. It is driven by the screens (connect,
 * password, answers to invites and login requests) and by the events of DmConnectionService that
 * ConnectFsmManager hands on. States: 0 idle, 1 connecting, 2 waiting for the password,
 * 3 waiting for the local user's answer. A finished connection, refusal or cancel returns it to
 * idle and tells the listeners through onStopFsmDone.
 */
public class ConnectFsm {
	public static final int STATE_IDLE = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_WAIT_PASSWORD = 2;
	public static final int STATE_WAIT_ANSWER = 3;

	/** Connecting to the user, started on this side. */
	public static final int REQUEST_CONNECT = 2401;
	/** Answer to a WLAN or XMPP invite: value 0 refuses, any other value accepts. */
	public static final int REQUEST_INVITE = 2402;
	/** Answer to the user's login request: value 1 grants, 0 refuses. */
	public static final int REQUEST_LOGIN = 2403;

	public static final int RESULT_DONE = 0;
	public static final int RESULT_FAILED = 1;
	public static final int RESULT_REFUSED = 2;
	public static final int RESULT_CANCELED = 3;

	public static class FsmResult {
		public final int code;
		public final String userId;

		public FsmResult(int code, String userId) {
			this.code = code;
			this.userId = userId;
		}
	}

	public interface ConnectionFsmListener {
		void onStopFsmDone(int requestType, FsmResult result);

		void onProgress(int requestType, FsmResult result, int what, String msg);
	}

	/**
	 * An answer from a prompt. user is the DmUserHandle of a login request or the DmWlanUser of
	 * an invite.
	 */
	public static class FsmRequest {
		public int code;
		public int value;
		public Object user;
	}

	final String userId;
	String nickName;
	private int state = STATE_IDLE;
	private int requestType = REQUEST_CONNECT;
	private DmWlanUser wlanUser;
	private String ssid;
	private String bssid;
	private final List<ConnectionFsmListener> listeners = new CopyOnWriteArrayList<ConnectionFsmListener>();
	private DmConnectionServiceProxy proxy;
	private final ConnectionServiceListener serviceListener = new ServiceEvents();

	ConnectFsm(String userId, String nickName) {
		this.userId = userId;
		this.nickName = nickName;
	}

	public String getUserId() {
		return userId;
	}

	public synchronized int getState() {
		return state;
	}

	public void addListener(ConnectionFsmListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(ConnectionFsmListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Starts following the connection service's events. The state is left as it is.
	 */
	public synchronized void start() {
		if (proxy == null) {
			proxy = DmConnectionServiceProxy.getInstance();
			proxy.addListener(serviceListener);
		}
	}

	/**
	 * Stops following the service once no screen listens any more.
	 */
	public synchronized void stop() {
		if (proxy != null && listeners.isEmpty()) {
			proxy.removeListener(serviceListener);
			proxy = null;
		}
	}

	/**
	 * Begins connecting to the user: through the user's WLAN entry, else through the network the
	 * user announced. Returns false when a connection is already under way or the user can't be
	 * reached.
	 */
	public boolean connect(UserInfo user) {
		synchronized (this) {
			if (state != STATE_IDLE || user == null) {
				return false;
			}
			if (user.wlanUser instanceof DmWlanUser) {
				wlanUser = (DmWlanUser) user.wlanUser;
			} else if (user.ssid == null || user.ssid.length() == 0) {
				return false;
			}
			ssid = user.ssid;
			bssid = user.bssid;
			requestType = REQUEST_CONNECT;
			state = STATE_CONNECTING;
		}
		start();
		if (wlanUser != null) {
			proxy.joinGroupWithUser(wlanUser);
		} else if (!proxy.joinGroup2(nickName, ssid, bssid, "", "", null)) {
			// The service is busy with another group.
			synchronized (this) {
				state = STATE_IDLE;
			}
			return false;
		}
		progress(STATE_CONNECTING, nickName);
		return true;
	}

	/**
	 * The network an invite over XMPP named, joined when the invite is accepted.
	 */
	public synchronized void setNetwork(String ssid, String bssid) {
		this.ssid = ssid;
		this.bssid = bssid;
	}

	/**
	 * Joins the user's network again with the password typed in.
	 */
	public void sendPassword(String password) {
		synchronized (this) {
			if (state != STATE_WAIT_PASSWORD) {
				return;
			}
			state = STATE_CONNECTING;
		}
		start();
		if (!proxy.joinGroup2(nickName, ssid, bssid, "", "", password)) {
			stopFsm(requestType, RESULT_FAILED);
			return;
		}
		progress(STATE_CONNECTING, nickName);
	}

	public void sendRequest(FsmRequest request) {
		start();
		if (request.code == REQUEST_LOGIN) {
			boolean granted = request.value == 1;
			if (request.user instanceof DmUserHandle) {
				proxy.userLoginResponse2((DmUserHandle) request.user, granted, 0L);
			}
			stopFsm(REQUEST_LOGIN, granted ? RESULT_DONE : RESULT_REFUSED);
		} else if (request.code == REQUEST_INVITE) {
			if (request.value == 0) {
				stopFsm(REQUEST_INVITE, RESULT_REFUSED);
				return;
			}
			synchronized (this) {
				requestType = REQUEST_INVITE;
				state = STATE_CONNECTING;
				if (request.user instanceof DmWlanUser) {
					wlanUser = (DmWlanUser) request.user;
				}
			}
			if (wlanUser != null) {
				proxy.joinGroupWithUser(wlanUser);
			} else if (!proxy.joinGroup2(nickName, ssid, bssid, "", "", null)) {
				stopFsm(REQUEST_INVITE, RESULT_FAILED);
				return;
			}
			progress(STATE_CONNECTING, nickName);
		}
	}

	/**
	 * Gives up the connection under way; the user's waiting share requests are dropped.
	 */
	public void cancel() {
		int old;
		synchronized (this) {
			old = state;
		}
		if (old == STATE_CONNECTING && proxy != null) {
			proxy.leaveGroup2();
		}
		ConnectionRegistry.getInstance().cancelConnection(userId);
		stopFsm(requestType, RESULT_CANCELED);
	}

	/**
	 * An invite from the user's network: the prompt asks the local user and answers with
	 * REQUEST_INVITE.
	 */
	void onInvite(DmWlanUser user, String param) {
		synchronized (this) {
			wlanUser = user;
			requestType = REQUEST_INVITE;
			state = STATE_WAIT_ANSWER;
		}
		Intent intent = new Intent();
		intent.setClassName(getContext(), "com.brivanix.zapya.activity.connection.OnWlanInviteActivity2");
		intent.putExtra("wlanUser", user);
		intent.putExtra("param", param);
		startScreen(intent);
	}

	/**
	 * The user asks to log in to the group hosted here; the prompt answers with REQUEST_LOGIN.
	 */
	void onLoginRequest(DmUserHandle user, boolean exceed) {
		synchronized (this) {
			requestType = REQUEST_LOGIN;
			state = STATE_WAIT_ANSWER;
		}
		Intent intent = new Intent();
		intent.setClassName(getContext(), "com.brivanix.zapya.activity.connection.OnLoginRequestActivity2");
		intent.putExtra("userHandle", user);
		intent.putExtra("isExceed", exceed ? 1 : 0);
		startScreen(intent);
	}

	private void onJoined() {
		synchronized (this) {
			if (state != STATE_CONNECTING) {
				return;
			}
		}
		// Requests kept while there was no connection go out now.
		DmUserHandle handle = findHandle();
		if (handle != null && proxy != null) {
			for (ShareRequest request : ConnectionRegistry.getInstance().takeRequests(userId)) {
				proxy.sendMessage(request.toString(), userId, handle.getIpAddr());
			}
		}
		stopFsm(requestType, RESULT_DONE);
	}

	private void onJoinFailed(int reason) {
		synchronized (this) {
			if (state != STATE_CONNECTING) {
				return;
			}
			if (reason == ConnectionServiceListener.REASON_AUTH_FAILED && wlanUser == null) {
				state = STATE_WAIT_PASSWORD;
			}
		}
		if (getState() == STATE_WAIT_PASSWORD) {
			Intent intent = new Intent(getContext(), ConnectionPasswordActivity.class);
			intent.putExtra("userId", userId);
			intent.putExtra("nickName", nickName);
			intent.putExtra("bssid", bssid);
			intent.putExtra("ssid", ssid);
			startScreen(intent);
			progress(STATE_WAIT_PASSWORD, nickName);
		} else {
			stopFsm(requestType, RESULT_FAILED);
		}
	}

	private DmUserHandle findHandle() {
		for (DmUserHandle handle : UserHandleManager.getInstance().getUsers()) {
			if (handle.getUserProfile() != null && userId.equals(handle.getUserProfile().getUserId())) {
				return handle;
			}
		}
		return null;
	}

	private void progress(int what, String msg) {
		FsmResult result = new FsmResult(RESULT_DONE, userId);
		for (ConnectionFsmListener listener : listeners) {
			listener.onProgress(requestType, result, what, msg);
		}
	}

	private void stopFsm(int type, int code) {
		synchronized (this) {
			state = STATE_IDLE;
			wlanUser = null;
		}
		FsmResult result = new FsmResult(code, userId);
		for (ConnectionFsmListener listener : listeners) {
			listener.onStopFsmDone(type, result);
		}
	}

	private static Context getContext() {
		return AppContextHolder.getAppContext();
	}

	private static void startScreen(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	/**
	 * The service's answers to this machine's join and login.
	 */
	private class ServiceEvents extends ConnectionServiceListener {
		@Override
		public void onJoinGroupDone(int status, int reason) {
			if (status != 1) {
				onJoinFailed(reason);
			}
		}

		@Override
		public void onLoginResponse(boolean granted, int reason) {
			if (granted) {
				onJoined();
			} else {
				synchronized (ConnectFsm.this) {
					if (state != STATE_CONNECTING) {
						return;
					}
				}
				stopFsm(requestType, RESULT_REFUSED);
			}
		}

		@Override
		public void onLeaveGroupDone(int status, int reason) {
			if (getState() == STATE_CONNECTING) {
				stopFsm(requestType, RESULT_FAILED);
			}
		}
	}
}
