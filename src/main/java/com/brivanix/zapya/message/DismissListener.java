/*
 * Sets the manager's dismissed flag whenever its progress dialog is dismissed, whether by the user
 * or by code.
 */
package com.brivanix.zapya.message;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {
	final ChatRoomManager manager;

	DismissListener(ChatRoomManager mgr) {
		manager = mgr;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		manager.dismissed = true;
	}
}
