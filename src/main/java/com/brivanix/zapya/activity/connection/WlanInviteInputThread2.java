package com.brivanix.zapya.activity.connection;

import com.brivanix.zapya.connection.ConnectFsm;
import com.brivanix.zapya.connection.ConnectFsm.FsmRequest;

/**
 * Sends the local user's answer to a WLAN invite (OnWlanInviteActivity2) to the inviter's FSM, off the UI thread.
 * Choice 0 refuses.
 */
class WlanInviteInputThread2 extends Thread {
	private final OnWlanInviteActivity2 activity;
	private final int choice;

	WlanInviteInputThread2(OnWlanInviteActivity2 activity, int choice) {
		this.activity = activity;
		this.choice = choice;
	}

	@Override
	public void run() {
		if (activity.fsm != null) {
			FsmRequest request = new FsmRequest();
			request.code = ConnectFsm.REQUEST_INVITE;
			request.value = choice;
			request.user = activity.wlanUser;
			activity.fsm.sendRequest(request);
		}
	}
}
