package com.brivanix.zapya.activity;

import android.content.DialogInterface;

/**
 * Leaving with unsaved changes: confirmed, the screen closes without saving.
 */
class ExitConfirmListener implements DialogInterface.OnClickListener {
	private final UserDetailEditActivity activity;

	ExitConfirmListener(UserDetailEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
