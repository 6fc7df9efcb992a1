package com.brivanix.zapya.activity;

import android.widget.Toast;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.common.app.AppContextHolder;
import com.brivanix.zapya.R;
import com.brivanix.zapya.util.ErrorMessages;

/**
 * Tells the user, on the UI thread, that a profile could not be saved: with the server's reason
 * when there is one.
 */
class SaveErrorRunnable implements Runnable {
	private final String message;

	SaveErrorRunnable(UserBaseProfileActivity.SaveProfileTask task) {
		this.message = AppContextHolder.getAppContext().getString(R.string.profile_save_error);
	}

	SaveErrorRunnable(UserProfileEditActivity.ProfileSaveTask task, ApiException error) {
		this.message = ErrorMessages.fromException(error);
	}

	@Override
	public void run() {
		Toast.makeText(AppContextHolder.getAppContext(), message, Toast.LENGTH_SHORT).show();
	}
}
