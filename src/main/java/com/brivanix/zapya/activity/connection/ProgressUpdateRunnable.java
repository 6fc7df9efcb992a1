package com.brivanix.zapya.activity.connection;

import com.brivanix.zapya.connection.ConnectFsm.FsmResult;

/**
 * Shows the FSM's progress message and step in the progress screen; run on the UI thread.
 */
class ProgressUpdateRunnable implements Runnable {
	private final ConnectionProgressDialogActivity activity;
	private final String message;
	private final int what;
	private final int requestType;
	private final FsmResult result;

	ProgressUpdateRunnable(ConnectionProgressDialogActivity activity, String message, int what,
			int requestType, FsmResult result) {
		this.activity = activity;
		this.message = message;
		this.what = what;
		this.requestType = requestType;
		this.result = result;
	}

	@Override
	public void run() {
		if (!activity.isFinishing() && activity.prompt != null) {
			activity.prompt.setProgress(message, what);
		}
	}
}
