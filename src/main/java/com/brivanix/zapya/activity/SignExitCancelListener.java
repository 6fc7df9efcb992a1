package com.brivanix.zapya.activity;

import android.content.DialogInterface;

/**
 * Leaving with unsaved changes: cancelled, editing goes on.
 */
class SignExitCancelListener implements DialogInterface.OnClickListener {
	private final UserSignEditActivity activity;

	SignExitCancelListener(UserSignEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
