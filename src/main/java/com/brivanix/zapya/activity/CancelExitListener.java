package com.brivanix.zapya.activity;

import android.content.DialogInterface;

/**
 * Leaving with unsaved changes: cancelled, editing goes on.
 */
class CancelExitListener implements DialogInterface.OnClickListener {
	private final UserNickEditActivity activity;

	CancelExitListener(UserNickEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
