package com.brivanix.zapya.activity;

import android.content.DialogInterface;

/**
 * Leaving the profile editor with unsaved changes: cancelled, editing goes on.
 */
class ExitCancelListener2 implements DialogInterface.OnClickListener {
	private final UserProfileEditActivity activity;

	ExitCancelListener2(UserProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
