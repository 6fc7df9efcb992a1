package com.brivanix.zapya.activity.base;

import android.content.DialogInterface;

/**
 * The OK button of DmBaseActivity.alertOk: closes the alert.
 */
class OkClickListener implements DialogInterface.OnClickListener {

	final DmBaseActivity activity;

	OkClickListener(DmBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
