/*
 * A bound Android service that runs the local side of a peer group, acting as host or client, and
 * reports group events to remote clients over Binder. Managers and other threads call the post
 * methods, which pack their arguments into a Message with a fixed what code and queue it on one
 * HandlerThread. MessageHandler sends each code to its handle method, so user-list changes and
 * callback fan-out all run one at a time on that thread. The handle methods update the shared
 * UserHandleManager and UserManager state and notify every client registered in callbacks.
 * SessionManager also calls attachConnection and onConnectionClosed directly, on its own thread.
 */
package com.brivanix.library.connection.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.brivanix.library.common.app.AppContextHolder;
import com.brivanix.library.common.device.DeviceIdentity;
import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.common.session.ConnectionCallback;
import com.brivanix.library.common.session.ProtocolMessage;
import com.brivanix.library.common.session.ServiceListener;
import com.brivanix.library.common.session.SessionManager;
import com.brivanix.library.common.util.DmLoader;
import com.brivanix.library.common.util.IpUtils;
import com.brivanix.library.common.util.ServiceUtils;
import com.brivanix.library.connection.config.ConnectionConfig;
import com.brivanix.library.connection.network.NetworkHelper;
import com.brivanix.library.connection.network.NetworkManager;
import com.brivanix.library.connection.transport.core.ConnectionAdapter;
import com.brivanix.library.connection.transport.core.ConnectionManager;
import com.brivanix.library.connection.transport.core.ConnectionState;
import com.brivanix.library.user.AvatarFileManager;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.DmUserHandle;
import com.brivanix.library.user.DmUserHandle.ConnectionRole;
import com.brivanix.library.user.DmWlanUser;
import com.brivanix.library.user.ProfileManager;
import com.brivanix.library.user.UserHandleManager;
import com.brivanix.library.user.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing ServiceListener lets onCreate register this service with
 * SessionManager.addListener, so attachConnection and onConnectionClosed are called for each
 * session.
 */
public class DmConnectionService extends Service implements ServiceListener {
	/**
	 * Holds the remote IDmConnectionServiceCallback clients. Every handler wraps its loop in
	 * beginBroadcast/finishBroadcast and swallows RemoteException per item, so one dead client
	 * does not stop delivery to the rest.
	 */
	final RemoteCallbackList callbacks = new RemoteCallbackList();
	int loginState = 0;
	public NetworkManager networkManager;
	ConnectionManager connectionManager;
	private SessionManager sessionManager;
	UserHandleManager userHandleManager;
	UserManager localUserManager;
	private static final String TAG = "DmConnectionService";
	/**
	 * Stays null until onCreate has finished, so a post method called before then would throw
	 * NullPointerException.
	 */
	private Handler handler;
	private HandlerThread handlerThread;
	/**
	 * Maps each what code to a handler on the HandlerThread's looper. Codes with no case fall
	 * through to Handler.handleMessage.
	 */
	private final class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				handleStartGroupDone(msg);
				break;
			case 2:
				handleStopGroupDone(msg);
				break;
			case 3:
				handleDiscoveryEvent(msg);
				break;
			case 4:
				handleFailureEvent(msg);
				break;
			case 8:
				handleUserLookup(msg);
				break;
			case 9:
				handleLoginRequest2(msg);
				break;
			case 10:
				handleGroupNotification2(msg);
				break;
			case 11:
				handleNotifyText(msg);
				break;
			case 12:
				handleLoginResponse2(msg);
				break;
			case 13:
				handleUserUpdate2(msg);
				break;
			case 14:
				handleUserClearAll2();
				break;
			case 15:
				handleUserLoginResult(msg);
				break;
			case 16:
				handleUserAdd(msg);
				break;
			case 17:
				handleUserLogout(msg);
				break;
			case 18:
				handleEvictMember(msg);
				break;
			case 20:
				handleUserCheck(msg);
				break;
			case 21:
				handleUserTask(msg);
				break;
			case 22:
				handleNotifyStatus(msg);
				break;
			case 23:
				handleUserListUpdate(msg);
				break;
			case 28:
				handleWlanInfo(msg);
				break;
			case 29:
				handleWlanResult(msg);
				break;
			case 30:
				handleEventA(msg);
				break;
			case 31:
				handleEventB(msg);
				break;
			case 32:
				handleNotifyEvent(msg);
				break;
			case 33:
				handleNotifyString(msg);
				break;
			case 5:
				handleUserList(msg);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}
	/**
	 * When true, onConnectionClosed skips announcing a departed peer and handleUserUpdate2 drops
	 * every update. handleStopGroupDone sets it back to false.
	 */
	boolean ignoreEvents = false;
	/**
	 * The same stub instance is returned by onBind to every binding client.
	 */
	private final IDmConnectionService.Stub binder = new ServiceStub(this);
	Integer defaultPort = 220;
	/**
	 * Holds ConnectionKey entries. handleLoginRequest2 removes a matching key to skip the approval
	 * prompt, and handleStopGroupDone empties the list.
	 */
	ArrayList pendingApprovals = new ArrayList();
	public static void init() {
	}
	/**
	 * Set by handleStartGroupDone when arg1 is 1, cleared by handleStopGroupDone, and read through
	 * isGroupHostFlag.
	 */
	boolean isGroupHost;
	@Override
	public void onCreate() {
		DmLoader.aa(this);
		AppContextHolder.init();
		ConnectionConfig.init(getApplicationContext());
		NetworkHelper.init(this);
		networkManager = new NetworkManager(this);
		sessionManager = SessionManager.getInstance();
		SessionManager.start();
		sessionManager.addListener(this);
		userHandleManager = UserHandleManager.getInstance();
		localUserManager = UserManager.getInstance();
		NetworkHelper.getInstance().start();
		ConnectionConfig config = ConnectionConfig.getInstance();
		config.start();
		connectionManager = ConnectionManager.getInstance();
		connectionManager.setService(this);
		connectionManager.start();
		sPendingCount = 0;
		handlerThread = new HandlerThread("DmConnectionServiceHandler");
		handlerThread.start();
		handler = new MessageHandler(handlerThread.getLooper());
	}

	static int sPendingCount;

	@Override
	public void onDestroy() {
		super.onDestroy();
		callbacks.kill();
		NetworkHelper networkhelper = NetworkHelper.getInstance();
		networkhelper.stop();
		ConnectionConfig config = ConnectionConfig.getInstance();
		config.stop();
		sessionManager.removeListener(this);
		SessionManager.stop();
		SessionManager.closeAll();
		SessionManager.release();
		connectionManager.stop();
		connectionManager.release();
		handlerThread.getLooper().quit();
		NetworkHelper.release();
		UserHandleManager.release();
		new ShutdownThread(this).start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String message = (new StringBuilder("onStartCommand() Received start id "))
				.append(startId).append(": ").append(intent).toString();
		// START_NOT_STICKY means the system will not recreate the service by itself after killing
		// it.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false means onRebind is not called when clients bind again later.
		return false;
	}

	/**
	 * state travels in arg1 and reason in arg2. handleStartGroupDone treats state 1 as success and
	 * makes the local user host.
	 */
	public final void postStartGroupDone(int state, int reason) {
		Message msg = handler.obtainMessage(1,
				state, reason);
		handler.sendMessage(msg);
	}

	/**
	 * Code 14, clear all users, is queued before code 2, stop done. The single looper keeps that
	 * order, so clients get a removal callback for each user before onFrequencyChanged(1, 0).
	 */
	public final void postStopGroup() {
		Message msg0 = handler.obtainMessage(14, null);
		handler.sendMessage(msg0);
		Message msg2 = handler.obtainMessage(2, 1,
				0);
		handler.sendMessage(msg2);
	}

	public final void postStatusChanged(int status, int reason) {
		Message msg = handler.obtainMessage(3, status, reason);
		handler.sendMessage(msg);
	}

	/**
	 * Same ordering as postStopGroup: the user list is cleared and announced before clients get
	 * onSpeedChanged(1, code).
	 */
	public final void postClearAndNotify(int code) {
		Message msg0 = handler.obtainMessage(14, null);
		handler.sendMessage(msg0);
		Message msg1 = handler.obtainMessage(4, 1,
				code);
		handler.sendMessage(msg1);
	}

	public final void postEvent() {
		Message msg = handler.obtainMessage(31, 1, 0);
		handler.sendMessage(msg);

	}

	public final void postUserList(List list) {
		Message msg = handler.obtainMessage(5, list);
		handler.sendMessage(msg);
	}

	public final void postUserListUpdate(List list) {
		Message msg = handler
				.obtainMessage(23, list);
		handler.sendMessage(msg);
	}

	public final void postPendingList(List list) {
		Message msg = handler.obtainMessage(7, list);
		handler.sendMessage(msg);
	}

	/**
	 * The host handles an incoming login in handleLoginRequest2, either rejecting it for capacity,
	 * asking the UI, or granting it.
	 */
	public final void postLoginRequest(DmUserHandle user) {
		Message msg = handler.obtainMessage(9, user);
		handler.sendMessage(msg);
	}

	public final void postGrantedFlag(int reason) {
		Message msg = handler.obtainMessage(15,
				reason, 0);
		handler.sendMessage(msg);
	}

	/**
	 * handleLoginResponse2 reads success 1 as granted. array carries the host's user list as one
	 * JSON string per entry.
	 */
	public final void postLoginResponse(int success, int reason, JSONArray array) {
		Message msg = handler.obtainMessage(12,
				success, reason, array);
		handler.sendMessage(msg);
	}

	public final void postUserAdded(DmUserHandle user) {
		Message msg = handler.obtainMessage(16, user);
		handler.sendMessage(msg);
	}

	public final void postUserLogout(DmUserHandle user) {
		Message msg = handler.obtainMessage(17, user);
		handler.sendMessage(msg);
	}

	public final void postUserLookup(String addr) {
		Message msg = handler.obtainMessage(8, addr);
		handler.sendMessage(msg);
	}

	public final void postEvictMember(String memberId) {
		Message msg = handler
				.obtainMessage(18, memberId);
		handler.sendMessage(msg);
	}

	/**
	 * opType rides in arg1 and is passed to the UserTask that handleUserTask runs on the network
	 * executor.
	 */
	public final void postUserTask(DmUserHandle user, int opType) {
		Message msg = handler.obtainMessage(21, opType, 0,
				user);
		handler.sendMessage(msg);
	}

	public final void postUserCheck(DmUserHandle user) {
		Message msg = handler.obtainMessage(20, 0, 0,
				user);
		handler.sendMessage(msg);
	}

	/**
	 * The queued update carries opType in arg1 for handleUserUpdate2. The profile saving below
	 * runs at once on the caller's thread, so it can finish before the queued update is handled.
	 * For example, an ADD group notification calls this with 1, and if the user has an avatar and
	 * its profile's getFrom() is 1, the V2 profile is saved under the device id and image 0 is
	 * stored as the avatar.
	 */
	public final void updateUser(DmUserHandle user, int opType) {
		Message msg = handler.obtainMessage(13, opType,
				0, user);
		handler.sendMessage(msg);
		if (opType == 1) {
			if (user.getAvatar() != null) {
				if (user.getUserProfile().getFrom() == 1) {
					DmProfileV2 pv2 = user.getUserProfile().getProfileV2();
					ProfileManager.getInstance().saveProfile(pv2, user.getUserProfile().getDeviceId());
					if (pv2.getImage(0) != null)
						AvatarFileManager.getInstance().saveAvatar(pv2.getImage(0),
								IpUtils.format(user.getAvatar()));
				}
			}
		}
	}

	public final void postGroupNotification(String jsonString) {
		Message msg = handler.obtainMessage(10,
				jsonString);
		handler.sendMessage(msg);
	}

	public final void postTextEvent(String json, int code) {
		Message msg = handler.obtainMessage(11, code, 0,
				json);
		handler.sendMessage(msg);
	}

	public final void postStatusText(String s, int code) {
		Message msg = handler.obtainMessage(22, code, 0,
				s);
		handler.sendMessage(msg);
	}

	public final void postJsonEvent(Object obj) {
		Message msg = handler.obtainMessage(28, obj);
		handler.sendMessage(msg);
	}

	/**
	 * The flag becomes 1 or 0 in arg1. The long reason is narrowed to int by the cast, so
	 * 4294967297L arrives as 1.
	 */
	public final void postWlanUserResult(boolean flag, long reason, DmWlanUser user) {
		Message msg = handler.obtainMessage(29,
				flag ? 1 : 0, (int) reason, user);
		handler.sendMessage(msg);
	}

	public final void postDialogString(String s) {
		Message msg = handler.obtainMessage(32, s);
		handler.sendMessage(msg);
	}

	public final void postEventString(String json) {
		Message msg = handler.obtainMessage(33, json);
		handler.sendMessage(msg);
	}

	final class ConnectionKey {
		public String deviceId;
		public String address;

		public ConnectionKey(String deviceId, String address) {
			this.deviceId = deviceId;
			this.address = address;
		}

		@Override
		public final boolean equals(Object obj) {
			boolean result = false;
			if (obj != null && obj instanceof ConnectionKey) {
				ConnectionKey other = (ConnectionKey) obj;
				if (deviceId != null) {
					result = deviceId.equals(other.deviceId);
				}
				if (!result && address != null) {
					result = address.equals(other.address);
				}
			}
			return result;
		}
	}

	public final void sendNotice(String notice) {
		connectionManager.disconnect(notice, 1);
	}

	@Override
	public final void attachConnection(ConnectionCallback callback) {
		if(callback != null)
			callback.attach(new ConnectionAdapter(connectionManager));
	}

	@Override
	public final void onConnectionClosed(ConnectionCallback callback) {
		if(callback != null){
			String ip = callback.getRemoteAddress();
			DmUserHandle userHandle = userHandleManager.findByIp(ip);
			if(userHandle == null){
				if (networkManager.getState() == NetworkManager.STATE_JOINING
						|| networkManager.getState() == NetworkManager.STATE_LOGIN){
					networkManager.disconnect("notifyClosedConnection()", 12);
				}
			} else if (networkManager.getState() == NetworkManager.STATE_STARTING) {
				return;
			} else if (userHandle.getRole() == ConnectionRole.HOST) {
				if (networkManager.getState() != NetworkManager.STATE_LEAVING) {
					networkManager.disconnect("notifyClosedConnection()", 12);
				}
			} else {
				if(!ignoreEvents){
					updateUser(userHandle, 2);
					ProtocolMessage pm = new ProtocolMessage(2);
					pm.setBody(userHandle.toJson());
					connectionManager.broadcast(pm.toString());
				}
			}
		}
	}

	/**
	 * The raw JSON goes to every client through onDeviceFound before any role check. Only a device
	 * that has a role other than NONE or HOST applies it to its user list. Only element 0 of the
	 * body array is read. ADD, DELETE and UPDATE map to 1, 2 and 3, and any other type leaves
	 * opType at -1, which handleUserUpdate2 matches to no case but still broadcasts. An invalid
	 * ProtocolMessage is dropped without logging.
	 */
	protected final void handleGroupNotification2(Message msg) {
		String jsonString = (String) msg.obj;
		int broadcast = callbacks.beginBroadcast();
		for (int broadcastItem = 0; broadcastItem < broadcast; broadcastItem++)
			try {
				((IDmConnectionServiceCallback) callbacks.getBroadcastItem(broadcastItem))
						.onDeviceFound((String) msg.obj);
			} catch (RemoteException remoteexception) {
			}
		callbacks.finishBroadcast();
		if (localUserManager.getRole() == ConnectionRole.NONE
				|| localUserManager.getRole() == ConnectionRole.HOST) {
			DmLog.w(TAG, (new StringBuilder("handleGroupNotification()"))
					.append("Me not yet a group member.  Ignore.").toString());
			return;
		}
		ProtocolMessage pm = new ProtocolMessage(jsonString);
		if (pm.isValid()) {
			JSONArray array = pm.getBodyArray();
			if (array != null) {
				try {
					JSONObject user = array.getJSONObject(0);
					DmUserHandle usr = new DmUserHandle(user);
					if (!usr.equals(localUserManager
							.getLocalUser())) {
						int opType = -1;
						String type = pm.getType();
						if ("ADD".equals(type)) {
							opType = 1;
						} else if ("DELETE".equals(type)) {
							opType = 2;
						} else if ("UPDATE".equals(type)) {
							opType = 3;
						}
						updateUser(usr, opType);
					} else {
						DmLog.w(TAG, (new StringBuilder("handleGroupNotification()"))
								.append("Ignore updating ME.").toString());
					}
				} catch (JSONException e) {
					DmLog.e(TAG, new StringBuilder("handleGroupNotification()").append("error:").toString(), e);
				}
			} else {
				DmLog.e(TAG, (new StringBuilder("handleGroupNotification()"))
						.append("Null content").toString());
			}
		}
	}

	/**
	 * Applies a queued user change and then always tells clients onUserStateChanged(user, opType),
	 * unless ignoreEvents is set or the user is null. Both the break taken for a null IP and a
	 * caught exception leave the switch early and still reach that broadcast.
	 */
	protected final void handleUserUpdate2(Message message) {
		if(!ignoreEvents){
			DmUserHandle userHandle = (DmUserHandle) message.obj;
			int opType = message.arg1;
			if (userHandle != null) {
				switch (opType) {
				case 1:
					try {
						if (userHandle.getIpAddr() == null) {
							DmLog.w(TAG, (new StringBuilder("handleUserUpdate()"))
									.append("ignore operType=").append(opType)
									.append(" on user with NULL IP.").toString());
							break;
						}
						// A handle whose IP is this device's own local IP is never stored as an
						// OTHER user.
						if (!userHandle.getIpAddr().equals(
								DeviceIdentity.getLocalIp())) {
							// drop an older entry that carries the same profile
							DmUserHandle existingUser = UserHandleManager.getInstance()
									.findByAddress(userHandle.getUserProfile().getAddress());
							if (existingUser != null) {
								UserHandleManager.getInstance()
										.remove(existingUser);
								int broadcast = callbacks.beginBroadcast();
								for (int broadcastItem = 0; broadcastItem < broadcast; broadcastItem++) {
									try {
										((IDmConnectionServiceCallback) callbacks
												.getBroadcastItem(broadcastItem))
												.onUserStateChanged(
														existingUser, 2);
									} catch (RemoteException remoteexception) {
									}
								}
								callbacks.finishBroadcast();
							}
							userHandle.setOrigin(DmUserHandle.Origin.OTHER);
							userHandleManager.add(userHandle);
						}
					} catch (Exception e) {
						DmLog.e(TAG, new StringBuilder("handleUserUpdate()").append("error:").toString(), e);
					}
					break;
				case 2:
					userHandleManager.remove(userHandle);
					break;
				case 3:
					// UPDATE sets the origin by comparing with the local user, then removes and
					// re-adds the handle so the new object is the one stored.
					if (localUserManager.getLocalUser().equals(userHandle)) {
						userHandle.setOrigin(DmUserHandle.Origin.ME);
		
					} else {
						userHandle.setOrigin(DmUserHandle.Origin.OTHER);
						
					}
					userHandleManager.remove(userHandle);
					userHandleManager.add(userHandle);
					break;
				}
				int broadcast = callbacks.beginBroadcast();
				for (int broadcastItem = 0; broadcastItem < broadcast; broadcastItem++)
					try {
						((IDmConnectionServiceCallback) callbacks.getBroadcastItem(broadcastItem)).onUserStateChanged(userHandle, opType);
					} catch (RemoteException remoteexception) {
					}
				callbacks.finishBroadcast();
			} else {
				DmLog.w(TAG, (new StringBuilder("handleUserUpdate()")).append("user=null,opType=").append(opType).toString());
			}
		}
	}

	/**
	 * The queued string is forwarded unchanged as onDeviceLost. The int code that postTextEvent
	 * puts in arg1 is not read.
	 */
	protected final void handleNotifyText(Message message) {
		String lostdevice = (String) message.obj;
		int broadcast = callbacks.beginBroadcast();
		for (int broadcastItem = 0; broadcastItem < broadcast; broadcastItem++)
			try {
				((IDmConnectionServiceCallback) callbacks.getBroadcastItem(broadcastItem))
						.onDeviceLost(lostdevice);
			} catch (RemoteException remoteexception) {
			}
		callbacks.finishBroadcast();
	}

	/**
	 * arg1 is turned into text by ServiceUtils.getStatusText, and clients receive it with the
	 * address string.
	 */
	protected final void handleNotifyStatus(Message message) {
		String address = (String) message.obj;
		String status = ServiceUtils.getStatusText(message.arg1);
		int broadcast = callbacks.beginBroadcast();
		for (int broadcastItem = 0; broadcastItem < broadcast; broadcastItem++)
			try {
				((IDmConnectionServiceCallback) callbacks.getBroadcastItem(broadcastItem))
						.onConnectionInfo(address, status);
			} catch (RemoteException remoteexception) {
			}
		callbacks.finishBroadcast();
	}

	protected final void handleNotifyEvent(Message message) {
		String eventString = (String) message.obj;
		int broadcast = callbacks.beginBroadcast();
		for (int broadcastItem = 0; broadcastItem < broadcast; broadcastItem++)
			try {
				((IDmConnectionServiceCallback) callbacks.getBroadcastItem(broadcastItem))
						.onNameChanged(eventString);
			} catch (RemoteException remoteexception) {
			}
		callbacks.finishBroadcast();
	}

	protected final void handleNotifyString(Message message) {
		String s = (String) message.obj;
		int broadcast = callbacks.beginBroadcast();
		for (int broadcastItem = 0; broadcastItem < broadcast; broadcastItem++)
			try {
				((IDmConnectionServiceCallback) callbacks.getBroadcastItem(broadcastItem))
						.onAddressChanged(s);
			} catch (RemoteException remoteexception) {
			}
		callbacks.finishBroadcast();
	}

	/**
	 * The host is full when users plus pending minus reserved reach 4. For example, 3 users, 1
	 * pending and 0 reserved gives 4 and is rejected with onUserPermissionChanged(user, true,
	 * false), while the same with 1 reserved gives 3 and goes on. A null user list only logs, and
	 * the requester gets no response.
	 */
	protected final void handleLoginRequest2(Message msg) {//被user login
		DmUserHandle user = (DmUserHandle) msg.obj;
		List listbackend = userHandleManager
				.getUsers();
		if (listbackend != null) {
			boolean tooMany = (userHandleManager
					.getUserCount() + userHandleManager.getPendingCount())
					- userHandleManager.getReservedCount() >= 4;
			if (tooMany) {
				int broadcast = callbacks.beginBroadcast();
				for (int broadcastItem = 0; broadcastItem < broadcast; broadcastItem++) {
					try {
						((IDmConnectionServiceCallback) callbacks
								.getBroadcastItem(broadcastItem))
								.onUserPermissionChanged(user, true, false);
					} catch (RemoteException remoteexception1) {
					}
				}
				callbacks.finishBroadcast();
			} else {
				// remove both tests and consumes the pre-approval, so a key in pendingApprovals
				// covers only one login request.
				boolean isOnPendingList = pendingApprovals
						.remove(new ConnectionKey(user.getUserProfile().getDeviceId(),
								user.getUserProfile().getAddress()));
				// With approval required and no pre-approval, the UI is asked through
				// onUserPermissionChanged(user, false, false), and no response is sent here.
				if (ConnectionState.isApprovalRequired() && !isOnPendingList) {
					(new StringBuilder("handleLoginRequest()")).append("ask host for approval in UI").toString();
					int broadcast = callbacks.beginBroadcast();
					for (int broadcastItem = 0; broadcastItem < broadcast; broadcastItem++) {
						try {
							((IDmConnectionServiceCallback) callbacks.getBroadcastItem(broadcastItem)).onUserPermissionChanged(user, false, false);
						} catch (RemoteException remoteexception2) {
						}
					}
					callbacks.finishBroadcast();
				} else {
					// The grant goes out with reason code 1 before clients are told; the user then
					// joins the group's list like a user granted from the UI.
					doLoginResponse2(user, true, 1);
					// This is queued rather than run at once, so handleUserAdd runs after this
					// message and after the login response has been sent.
					postUserAdded(user);
					int broadcast = callbacks.beginBroadcast();
					for (int broadcastItem = 0; broadcastItem < broadcast; broadcastItem++) {
						try {
							((IDmConnectionServiceCallback) callbacks.getBroadcastItem(broadcastItem)).onUserPermissionChanged(user, false, true);
						} catch (RemoteException remoteexception2) {
						}
					}
					callbacks.finishBroadcast();
				}
			}
		} else {
			DmLog.e(TAG, (new StringBuilder("handleLoginRequest()")).append("UserHandleManager has NULL user list").toString());
		}
	}

	/**
	 * A static entry point with package access to the private doLoginResponse2, for classes
	 * outside this one.
	 */
	static void respondToLogin(DmConnectionService service, DmUserHandle user, boolean isGranted, long code) {
		service.doLoginResponse2(user, isGranted, code);
	}

	/**
	 * The reply always carries isGranted and reason. A granted reply also carries userList: every
	 * known user that is neither excluded nor the requester, each as its toString() text.
	 * handleLoginResponse2 reads each entry of a granted list as JSON text. If building the JSON
	 * throws, the error is logged and the partly filled object is still sent to the requester's
	 * IP.
	 */
	private void doLoginResponse2(DmUserHandle user, boolean isLoggedIn, long code) {
		JSONObject jsonObject = new JSONObject();
		try {
			if (isLoggedIn) {
				UserHandleManager userManager = UserHandleManager.getInstance();
				JSONArray array = new JSONArray();
				List usrList1 = userManager.getUsers();
				List usrList2 = userManager.getExcludedUsers();
				for (DmUserHandle matchingUser : (List<DmUserHandle>) usrList1) {
					if (!usrList2.contains(matchingUser)
							&& !matchingUser.equals(user)) {
						array.put(matchingUser.toString());
					}
				}
				jsonObject.put("userList", array);
			}
			jsonObject.put("isGranted", isLoggedIn);
			jsonObject.put("reason", code);
		} catch (Exception exception) {
			DmLog.e(TAG,
					(new StringBuilder("doLoginResponse()"))
							.append("json failure - ").append(exception.toString())
							.toString());
		}
		connectionManager.sendLoginResponse(user.getIpAddr(), jsonObject);
	}

	/**
	 * Acts only while the network is in STATE_LOGIN, and otherwise leaves with code 23. Clients
	 * hear the result through onWifiEnabledChanged before any users load. A granted reply with a
	 * null array logs an error and neither joins nor calls onLoginGranted. A rejection leaves the
	 * network with the host's reason code.
	 */
	protected final void handleLoginResponse2(Message message) {
		if (networkManager.getState() == NetworkManager.STATE_LOGIN) {
			boolean isGranted = message.arg1 == 1;
			int reason = message.arg2;
			int broadcast = callbacks.beginBroadcast();
			for (int broadcastItem = 0; broadcastItem < broadcast; broadcastItem++) {
				try {
					((IDmConnectionServiceCallback) callbacks.getBroadcastItem(broadcastItem)).onWifiEnabledChanged(isGranted, reason);
				} catch (RemoteException remoteexception) {
				}
			}
			callbacks.finishBroadcast();
			if (isGranted) {
				JSONArray jsonArray = (JSONArray) message.obj;
				if (jsonArray == null) {
					DmLog.e(TAG, (new StringBuilder("handleLoginResponse()")).append("error - null json object for GRANTED response.").toString());
				} else {
					int length = jsonArray.length();
					(new StringBuilder("handleLoginResponse()"))
							.append("loading [").append(length).append("] users").toString();
					String dhost = null;
					for (int i = 0; i < length; i++) {
						try {
							JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
							DmUserHandle userHandle = new DmUserHandle(jsonObject);
							userHandle.setOrigin(DmUserHandle.Origin.OTHER);
							// A null-IP entry is only logged here. It still reaches updateUser
							// below, where handleUserUpdate2 declines to store it.
							if (userHandle.getIpAddr() == null) {
								DmLog.e(TAG,
										(new StringBuilder(
												"handleLoginResponse()"))
												.append("add user <")
												.append(userHandle.getAddressKey())
												.append(">").toString());
							} else if (DeviceIdentity.isHostIp(userHandle
									.getIpAddr())){
								userHandle.setRole(ConnectionRole.HOST);
                                // Stays null if no entry has the host IP, and joinHost then
                                // receives null.
                                dhost = userHandle.getIpAddr();
								userHandleManager.setHost(userHandle);
							} else { 
								userHandle.setRole(ConnectionRole.CLIENT);
							}
							updateUser(userHandle, 1);
						} catch (JSONException jsonexception1) {
							DmLog.e(TAG, (new StringBuilder("handleLoginResponse()"))
									.append("error=").toString(),
									jsonexception1);
						}
					}
					// The local user becomes CLIENT only after every listed user has been queued,
					// and then joins the host and tells the network manager the login was granted.
					DmUserHandle myUser = localUserManager.getLocalUser();
					myUser.setRole(ConnectionRole.CLIENT);
					localUserManager.setRole(ConnectionRole.CLIENT);
					connectionManager.joinHost(dhost, myUser);
					networkManager.onLoginGranted();
				}
			} else {
				networkManager.disconnect("Client receiving LoginResponse(Reject)", reason);
			}
		} else {
			networkManager.disconnect("WiFi disconnected while login resp", 23);
		}
	}

	/**
	 * Runs on the host after a granted login. It stores the user through updateUser and then sends
	 * a type-1 ProtocolMessage with the user's JSON to all connected peers.
	 */
	protected final void handleUserAdd(Message msg) {
		DmUserHandle user = (DmUserHandle) msg.obj;
		updateUser(user, 1);
		ProtocolMessage pm = new ProtocolMessage(1);
		pm.setBody(user.toJson());
		connectionManager.broadcast(pm.encode());
		NetworkManager.onUserJoined();
	}

	/**
	 * If the departing user is the host, this device leaves the network (code 24). Otherwise only
	 * that peer's connection is dropped. In both cases clients are told through
	 * onUserConnected(user).
	 */
	protected final void handleUserLogout(Message message) {
		DmUserHandle user = (DmUserHandle) message.obj;
		if (user != null) {
			if (user.getRole() == ConnectionRole.HOST) {
				networkManager.disconnect("handleLogout", 24);
			} else {
				connectionManager.disconnect(user.getIpAddr(), 1);
			}
			int broadcast = callbacks.beginBroadcast();
			for (int broadcastItem = 0; broadcastItem < broadcast; broadcastItem++) {
				try {
					((IDmConnectionServiceCallback) callbacks
							.getBroadcastItem(broadcastItem)).onUserConnected(user);
				} catch (RemoteException e) {
				}
			}
			callbacks.finishBroadcast();

		}
	}

	/**
	 * The reason from postGrantedFlag arrives in arg1 and is forwarded with a fixed true.
	 */
	protected final void handleUserLoginResult(Message msg) {
		int broadcast = callbacks.beginBroadcast();
		for (int broadcastItem = 0; broadcastItem < broadcast; broadcastItem++) {
			try {
				((IDmConnectionServiceCallback) callbacks.getBroadcastItem(broadcastItem))
						.onHotspotEnabledChanged(true, msg.arg1);
			} catch (RemoteException e) {
			}
		}
		callbacks.finishBroadcast();
	}

	/**
	 * The member id in obj is not read. The whole network is left with code 19.
	 */
	protected final void handleEvictMember(Message message) {
		Object object = message.obj;
		networkManager.disconnect("handleEvictMember", 19);
	}

	/**
	 * The user only gates the call. checkUsers runs on the network manager with no argument.
	 */
	protected final void handleUserCheck(Message message) {
		DmUserHandle user = (DmUserHandle) message.obj;
		if (user != null) {
			networkManager.checkUsers();
		}
	}

	/**
	 * The task runs on networkManager.executor, off the handler thread, with the opType from arg1.
	 */
	protected final void handleUserTask(Message message) {
		DmUserHandle userHandle = (DmUserHandle) message.obj;
		int userConnected = message.arg1;
		if (userHandle != null) {
			UserTask task = new UserTask(this, userHandle, userConnected);
			networkManager.executor.execute(task);
		}
	}

	/**
	 * Only arg1 equal to 1 makes the local user host in both the handle and UserManager and
	 * records it with UserHandleManager.setHost. Clients get onStatusChanged(arg1, arg2) for any
	 * state, failures included.
	 */
	protected final void handleStartGroupDone(Message message) {
		if (message != null) {
			int arg = message.arg1;
			DmUserHandle user = localUserManager.getLocalUser();
			if (arg == 1) {
				if (user != null) {
					(new StringBuilder(
							"handleStartGroupDone")).append(
							"set me as host").toString();
					isGroupHost = true;
					user.setRole(ConnectionRole.HOST);
					localUserManager.setRole(ConnectionRole.HOST);
					userHandleManager.setHost(user);
				} else {
					DmLog.w(TAG, (new StringBuilder("handleStartGroupDone"))
							.append("Failed to get local user handle").toString());
				}
			}
			int broadcast = callbacks.beginBroadcast();
			for (int broadcastItem = 0; broadcastItem < broadcast; broadcastItem++) {
				try {
					((IDmConnectionServiceCallback) callbacks.getBroadcastItem(broadcastItem)).onStatusChanged(message.arg1, message.arg2);
				} catch (RemoteException remoteexception) {
				}
			}
			callbacks.finishBroadcast();
		}
	}

	/**
	 * Clearing pendingApprovals keeps pre-approvals from carrying into the next group. The local
	 * user returns to role NONE, clients get onFrequencyChanged with the posted args, and then
	 * ignoreEvents is cleared and SessionManager is reset.
	 */
	protected final void handleStopGroupDone(Message message) {
		pendingApprovals.clear();
		isGroupHost = false;
		DmUserHandle user = localUserManager.getLocalUser();
		if (user != null) {
			user.setRole(ConnectionRole.NONE);
		} else {
			DmLog.w(TAG, (new StringBuilder("handleStopGroupDone"))
					.append("Failed to get local user handle").toString());
		}
		int broadcast = callbacks.beginBroadcast();
		for (int broadcastItem = 0; broadcastItem < broadcast; broadcastItem++) {
			try {
				((IDmConnectionServiceCallback) callbacks
						.getBroadcastItem(broadcastItem)).onFrequencyChanged(
						message.arg1, message.arg2);
			} catch (RemoteException remoteexception) {
			}
		}
		callbacks.finishBroadcast();
		ignoreEvents = false;
		SessionManager.getInstance();
		SessionManager.reset();
	}

	/**
	 * Forwards the status and reason from postStatusChanged unchanged as onChannelChanged.
	 */
	protected final void handleDiscoveryEvent(Message message) {
		int broadcast = callbacks.beginBroadcast();
		for (int broadcastItem = 0; broadcastItem < broadcast; broadcastItem++) {
			try {
				((IDmConnectionServiceCallback) callbacks
						.getBroadcastItem(broadcastItem)).onChannelChanged(
						message.arg1, message.arg2);
			} catch (RemoteException remoteexception) {
			}
		}
		callbacks.finishBroadcast();
	}

	/**
	 * Forwards arg1 and arg2 from postClearAndNotify as onSpeedChanged, after the queued user
	 * clear.
	 */
	protected final void handleFailureEvent(Message message) {
		int broadcast = callbacks.beginBroadcast();
		for (int broadcastItem = 0; broadcastItem < broadcast; broadcastItem++) {
			try {
				((IDmConnectionServiceCallback) callbacks
						.getBroadcastItem(broadcastItem)).onSpeedChanged(
						message.arg1, message.arg2);
			} catch (RemoteException remoteexception) {
			}
		}
		callbacks.finishBroadcast();
	}

	/**
	 * Forwards arg1 and arg2 unchanged as onSignalChanged.
	 */
	protected final void handleEventA(Message message) {
		int broadcast = callbacks.beginBroadcast();
		for (int broadcastItem = 0; broadcastItem < broadcast; broadcastItem++) {
			try {
				((IDmConnectionServiceCallback) callbacks
						.getBroadcastItem(broadcastItem)).onSignalChanged(
						message.arg1, message.arg2);
			} catch (RemoteException remoteexception) {
			}
		}
		callbacks.finishBroadcast();
	}

	/**
	 * postEvent queues this with arg1 1 and arg2 0, which become onLevelChanged(1, 0).
	 */
	protected final void handleEventB(Message message) {
		int broadcast = callbacks.beginBroadcast();
		for (int broadcastItem = 0; broadcastItem < broadcast; broadcastItem++) {
			try {
				((IDmConnectionServiceCallback) callbacks
						.getBroadcastItem(broadcastItem)).onLevelChanged(
						message.arg1, message.arg2);
			} catch (RemoteException remoteexception) {
			}
		}
		callbacks.finishBroadcast();
	}

	/**
	 * The posted list is handed to clients as onNetworksUpdated without copying or filtering.
	 */
	protected final void handleUserList(Message message) {
		int broadcast = callbacks.beginBroadcast();
		for (int broadcastItem = 0; broadcastItem < broadcast; broadcastItem++) {
			try {
				((IDmConnectionServiceCallback) callbacks
						.getBroadcastItem(broadcastItem)).onNetworksUpdated((List) message.obj);
			} catch (RemoteException remoteexception) {
			}
		}
		callbacks.finishBroadcast();
	}

	/**
	 * The posted list is handed to clients as onUsersUpdated without copying or filtering.
	 */
	protected final void handleUserListUpdate(Message message) {
		List dmusrList = (List) message.obj;
		int broadcast = callbacks.beginBroadcast();
		for (int broadcastItem = 0; broadcastItem < broadcast; broadcastItem++) {
			try {
				((IDmConnectionServiceCallback) callbacks.getBroadcastItem(broadcastItem)).onUsersUpdated(dmusrList);
			} catch (RemoteException remoteexception) {
			}
		}
		callbacks.finishBroadcast();
	}

	/**
	 * The address lookup runs as a WlanTask submitted to the network manager, off the handler
	 * thread.
	 */
	protected final void handleUserLookup(Message message) {
		String addr = (String) message.obj;
		WlanTask wlanTask = new WlanTask(this, addr);
		networkManager.submit(wlanTask);
	}

	/**
	 * Each stored user gets its own removal broadcast (opType 2), with one begin/finish pair per
	 * user, before both managers are cleared. A null list means nothing is announced or cleared.
	 */
	protected final void handleUserClearAll2() {
		List<DmUserHandle> list = userHandleManager.getUsers();
		if (list != null) {
			for (DmUserHandle userHandle : list) {
				int broadcast = callbacks.beginBroadcast();
				for (int broadcastItem = 0; broadcastItem < broadcast; broadcastItem++) {
					try {
						((IDmConnectionServiceCallback) callbacks
								.getBroadcastItem(broadcastItem)).onUserStateChanged(
								userHandle, 2);
					} catch (RemoteException e) {
					}
				}
				callbacks.finishBroadcast();
			}
			(new StringBuilder("handleUserClearAll()")).append("-> clear()").toString();
			userHandleManager.clear();
			localUserManager.clear();
		}
	}

	/**
	 * postJsonEvent accepts any Object, but this cast needs a String. Text that does not parse as
	 * JSON is logged and no client is notified. The same text is parsed again by
	 * DmWlanUser.fromJsonString for the user passed to clients.
	 */
	protected final void handleWlanInfo(Message message) {
		String json = (String) message.obj;
		JSONObject jsonobject;
		try {
			jsonobject = new JSONObject(json);
		} catch (JSONException jsonexception) {
			jsonexception.printStackTrace();
			DmLog.e(TAG, jsonexception.toString());
			return;
		}
		String param = jsonobject.optString("param");
		DmWlanUser wlanUser = DmWlanUser.fromJsonString(json);
		int broadcast = callbacks.beginBroadcast();
		for (int broadcastItem = 0; broadcastItem < broadcast; broadcastItem++) {
			try {
				IDmConnectionServiceCallback callback = (IDmConnectionServiceCallback) callbacks
						.getBroadcastItem(broadcastItem);
				callback.onUserMessage(wlanUser, param);

			} catch (RemoteException remoteexception) {
			}
		}
		callbacks.finishBroadcast();
	}

	/**
	 * arg1 is the 0 or 1 flag and arg2 the int-narrowed reason set by postWlanUserResult, and obj
	 * is the DmWlanUser.
	 */
	protected final void handleWlanResult(Message message) {
		int broadcast = callbacks.beginBroadcast();
		for (int broadcastItem = 0; broadcastItem < broadcast; broadcastItem++) {
			try {
				((IDmConnectionServiceCallback) callbacks.getBroadcastItem(broadcastItem))
						.onUserStatusChanged(message.arg1, message.arg2,
								(DmWlanUser) message.obj);
			} catch (RemoteException remoteexception) {
			}
		}

		callbacks.finishBroadcast();
	}

	/**
	 * Shows the last result of handleStartGroupDone or handleStopGroupDone, as set on the handler
	 * thread.
	 */
	public final boolean isGroupHostFlag() {
		return isGroupHost;
	}
}
