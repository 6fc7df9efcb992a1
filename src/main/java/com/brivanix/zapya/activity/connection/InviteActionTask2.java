package com.brivanix.zapya.activity.connection;

import com.brivanix.zapya.connection.ConnectFsm;
import com.brivanix.zapya.connection.ConnectFsm.FsmRequest;

/**
 * Sends the local user's answer to an invite that came over XMPP (OnXmppInviteActivity2) to the inviter's FSM, off
 * the UI thread. Action 0 refuses; accepting joins the network named in the invite.
 */
class InviteActionTask2 extends Thread {
	private final OnXmppInviteActivity2 activity;
	private final int action;

	InviteActionTask2(OnXmppInviteActivity2 activity, int action) {
		this.activity = activity;
		this.action = action;
	}

	@Override
	public void run() {
		if (activity.fsm != null) {
			FsmRequest request = new FsmRequest();
			request.code = ConnectFsm.REQUEST_INVITE;
			request.value = action;
			activity.fsm.setNetwork(activity.ssid, activity.bssid);
			activity.fsm.sendRequest(request);
		}
	}
}
