package com.brivanix.zapya.activity.connection;

import com.brivanix.zapya.connection.ConnectFsm;
import com.brivanix.zapya.connection.ConnectFsm.FsmRequest;

/**
 * Sends the local user's answer to a login request (OnLoginRequestActivity2) to the requester's FSM, off the UI
 * thread.
 */
class LoginRequestInputThread2 extends Thread {
	private final OnLoginRequestActivity2 activity;
	private final int choice;

	LoginRequestInputThread2(OnLoginRequestActivity2 activity, int choice) {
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
