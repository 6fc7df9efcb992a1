package com.brivanix.zapya.activity.connection;

import android.app.Activity;

import com.brivanix.library.connection.service.client.ConnectionServiceListener;
import com.brivanix.library.user.DmUserHandle;

/**
 * Closes the waiting screen when a user joins the group (result OK), when the group could not
 * start, or once the group has stopped (the cancel result set by back stays).
 */
class WaitUserCallback extends ConnectionServiceListener {
	private final WaitUserActivity activity;

	WaitUserCallback(WaitUserActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStartGroupDone(int status) {
		if (status != 1) {
			close();
		}
	}

	@Override
	public void onUserUpdate(DmUserHandle user, int status) {
		if (status == 1 && !activity.userStop) {
			activity.setResult(Activity.RESULT_OK);
			close();
		}
	}

	@Override
	public void onStopGroupDone() {
		close();
	}

	private void close() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
		});
	}
}
