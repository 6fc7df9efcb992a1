package com.brivanix.zapya.activity.connection;

import com.brivanix.zapya.connection.ConnectFsm;
import com.brivanix.zapya.connection.ConnectFsm.FsmRequest;

/**
 * Sends the local user's answer to a login request (OnLoginRequestActivity) to the requester's FSM, off the UI
 * thread.
 */
class LoginRequestInputThread extends Thread {
	private final OnLoginRequestActivity activity;
	private final int choice;

	LoginRequestInputThread(OnLoginRequestActivity activity, int choice) {
		this.activity = activity;
		this.choice = choice;
	}

	@Override
	public void run() {
		if (activity.fsm != null) {
			FsmRequest request = new FsmRequest();
			request.code = ConnectFsm.REQUEST_LOGIN;
			request.value = choice;
			request.user = activity.user;
			activity.fsm.sendRequest(request);
		}
	}
}
