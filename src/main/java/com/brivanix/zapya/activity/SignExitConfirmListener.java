package com.brivanix.zapya.activity;

import android.content.DialogInterface;

/**
 * Leaving with unsaved changes: confirmed, the screen closes without saving.
 */
class SignExitConfirmListener implements DialogInterface.OnClickListener {
	private final UserSignEditActivity activity;

	SignExitConfirmListener(UserSignEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
