package com.brivanix.zapya.activity;

import android.content.DialogInterface;

/**
 * Leaving with unsaved changes: confirmed, the screen closes without saving.
 */
class ConfirmExitListener implements DialogInterface.OnClickListener {
	private final UserNickEditActivity activity;

	ConfirmExitListener(UserNickEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
