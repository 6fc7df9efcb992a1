package com.brivanix.zapya.connection;

import com.brivanix.library.connection.service.client.ConnectionServiceListener;
import com.brivanix.library.connection.service.client.DmConnectionServiceProxy;
import com.brivanix.library.user.DmUserHandle;
import com.brivanix.library.user.DmWlanUser;
import com.brivanix.library.user.UserHandleManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one ConnectFsm per other user and hands the service's invites and login requests to the
 * machine of the user they come from. The connector sends share requests to a user, at once when
 * connected, else when the connection stands.
 */
public class ConnectFsmManager {
	private static ConnectFsmManager instance;
	private final Map<String, ConnectFsm> fsms = new HashMap<String, ConnectFsm>();
	private final Connector connector = new Connector();

	public static synchronized ConnectFsmManager getInstance() {
		if (instance == null) {
			instance = new ConnectFsmManager();
			DmConnectionServiceProxy.getInstance().addListener(new RequestListener(instance));
		}
		return instance;
	}

	/**
	 * The user's machine, made on first use. Null only without a user id.
	 */
	public synchronized ConnectFsm getFsm(String userId, String nickName) {
		if (userId == null || userId.length() == 0) {
			return null;
		}
		ConnectFsm fsm = fsms.get(userId);
		if (fsm == null) {
			fsm = new ConnectFsm(userId, nickName);
			fsms.put(userId, fsm);
		} else if (nickName != null) {
			fsm.nickName = nickName;
		}
		return fsm;
	}

	/**
	 * Forgets the machine; a later getFsm for the user makes a new one.
	 */
	public synchronized void removeFsm(ConnectFsm fsm) {
		if (fsm != null && fsms.get(fsm.userId) == fsm) {
			fsms.remove(fsm.userId);
		}
	}

	/**
	 * Forgets the machine only when it has nothing under way.
	 */
	public synchronized void releaseFsm(ConnectFsm fsm) {
		if (fsm != null && fsm.getState() == ConnectFsm.STATE_IDLE) {
			removeFsm(fsm);
		}
	}

	public Connector getConnector() {
		return connector;
	}

	public class Connector {
		/**
		 * Asks the user for the share item (its JSON is item.toString()).
		 */
		public void requestShare(String userId, Object item) {
			ShareRequest request = new ShareRequest(1, item.toString());
			DmUserHandle handle = findHandle(userId);
			if (handle != null) {
				DmConnectionServiceProxy.getInstance().sendMessage(request.toString(), userId,
						handle.getIpAddr());
			} else {
				ConnectionRegistry.getInstance().queueRequest(userId, request);
			}
		}

		/**
		 * Claims the share: the same request, sent over the stand connection.
		 */
		public void connect(String userId, Object item) {
			requestShare(userId, item);
		}
	}

	static DmUserHandle findHandle(String userId) {
		if (userId == null) {
			return null;
		}
		for (DmUserHandle handle : UserHandleManager.getInstance().getUsers()) {
			if (handle.getUserProfile() != null && userId.equals(handle.getUserProfile().getUserId())) {
				return handle;
			}
		}
		return null;
	}

	/**
	 * Hands invites and login requests that need an answer to the sender's machine.
	 */
	private static class RequestListener extends ConnectionServiceListener {
		private final ConnectFsmManager manager;

		RequestListener(ConnectFsmManager manager) {
			this.manager = manager;
		}

		@Override
		public void onInvite(DmWlanUser user, String param) {
			ConnectFsm fsm = manager.getFsm(user.id, user.nickName);
			if (fsm != null) {
				fsm.start();
				fsm.onInvite(user, param);
			}
		}

		@Override
		public void onUserLoginRequest(DmUserHandle user, boolean exceed, boolean granted) {
			// An already granted user needs no answer.
			if (granted || user.getUserProfile() == null) {
				return;
			}
			ConnectFsm fsm = manager.getFsm(user.getUserProfile().getUserId(),
					user.getUserProfile().getDisplayName());
			if (fsm != null) {
				fsm.start();
				fsm.onLoginRequest(user, exceed);
			}
		}
	}
}
