/*
 * Dismiss callback that LogoutDialogTask attaches to its logout alert, holding a reference to that
 * task.
 */
package com.brivanix.library.xmpp.service;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
	
	final LogoutDialogTask dialogTask;

	DialogDismissListener(LogoutDialogTask task) {
		this.dialogTask = task;
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
	}
}
