package com.brivanix.zapya.activity;

import android.content.DialogInterface;

/**
 * Leaving with unsaved changes: cancelled, editing goes on.
 */
class ExitCancelListener implements DialogInterface.OnClickListener {
	private final UserDetailEditActivity activity;

	ExitCancelListener(UserDetailEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
