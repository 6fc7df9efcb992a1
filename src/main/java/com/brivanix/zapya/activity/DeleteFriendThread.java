package com.brivanix.zapya.activity;

import android.widget.Toast;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.user.RelationManager;
import com.brivanix.zapya.util.ErrorMessages;

/**
 * Stops following the other user on the server, then updates the add-friend button; a failure
 * is shown as a toast.
 */
class DeleteFriendThread extends Thread {
	private final ShowOtherProfileActivity activity;

	DeleteFriendThread(ShowOtherProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String error = null;
		try {
			RelationManager.getInstance().removeAttention(activity.mUserId);
		} catch (ApiException e) {
			error = ErrorMessages.fromException(e);
		}
		final String message = error;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing()) {
					return;
				}
				if (message != null) {
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
				activity.layoutAddFriends();
			}
		});
	}
}
