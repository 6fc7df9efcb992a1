package com.brivanix.library.connection.service.client;

import com.brivanix.library.user.DmUserHandle;
import com.brivanix.library.user.DmWlanUser;

import java.util.List;

/**
 * Receives the events that DmConnectionServiceProxy hands on from DmConnectionService. Each
 * listener overrides the events it cares about; the others do nothing.
 */
public abstract class ConnectionServiceListener {
	/** Reason of a failed join: the network refused the password. */
	public static final int REASON_AUTH_FAILED = 8;

	public void onConnectionServiceConnected() {
	}

	public void onStartGroupDone(int status) {
	}

	public void onStopGroupDone() {
	}

	public void onJoinGroupDone(int status, int reason) {
	}

	public void onLeaveGroupDone(int status, int reason) {
	}

	public void onUpdateNetworkInfo(List networkInfoList) {
	}

	public void onUpdateWlanUserList(List wlanUsers) {
	}

	public void onDmMessageReceived(String message) {
	}

	public void onUserUpdate(DmUserHandle user, int status) {
	}

	public void onReceiveUserNotification(String notification) {
	}

	public void onInvite(DmWlanUser user, String param) {
	}

	public void onInviteResponse(int status, int reason, DmWlanUser user) {
	}

	public void onFspFilePushed(String path) {
	}

	public void onFspMessaged(String message) {
	}

	/**
	 * exceed: the group is full, so admitting the user means evicting another; granted: admitted
	 * without asking.
	 */
	public void onUserLoginRequest(DmUserHandle user, boolean exceed, boolean granted) {
	}

	public void onLoginResponse(boolean granted, int reason) {
	}

	public void onLoginDone() {
	}

	public void onLogout(DmUserHandle user) {
	}
}
