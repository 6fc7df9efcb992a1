package com.brivanix.zapya.activity;

import android.content.DialogInterface;

/**
 * Leaving the profile editor with unsaved changes: confirmed, the screen closes without saving.
 */
class ExitConfirmListener2 implements DialogInterface.OnClickListener {
	private final UserProfileEditActivity activity;

	ExitConfirmListener2(UserProfileEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
