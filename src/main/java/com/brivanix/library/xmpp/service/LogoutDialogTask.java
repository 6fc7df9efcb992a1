/*
 * Shows a logout alert from the service, then broadcasts the logout action. A null errorMessage
 * gives the plain logout text, the banned-user code gives the banned text, and any other value is
 * placed into the reason format.
 */
package com.brivanix.library.xmpp.service;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.WindowManager;

import com.brivanix.zapya.ids.ResIds;

class LogoutDialogTask implements Runnable {

	final XMPPService service;
	final String errorMessage;
	final XMPPService context;

	LogoutDialogTask(XMPPService service, String errorMessage, XMPPService context) {
		this.service = service;
		this.errorMessage = errorMessage;
		this.context = context;
	}

	@Override
	public void run() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(service);
		if (errorMessage == null) {
			dialogBuilder.setMessage(ResIds.Values.ColorIds.logoutMessage);
		} else if (errorMessage.equals("zapya_banned_user")) {
			dialogBuilder.setMessage(ResIds.Values.ColorIds.bannedUserMessage);
		} else {
			dialogBuilder.setMessage(service.getString(ResIds.Values.ColorIds.logoutReasonFormat, errorMessage));
		}

		dialogBuilder.setTitle(ResIds.Values.ColorIds.logoutTitle);
		dialogBuilder.setPositiveButton(ResIds.Values.ColorIds.okButton, null);
		AlertDialog dialog = dialogBuilder.create();
		dialog.setOnDismissListener(new DialogDismissListener(this));
		// A system alert window lets a dialog built on a Service context show without an activity;
		// it needs the overlay permission.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
		Intent intent = new Intent("com.brivanix.zapya.action.LOGOUT");
		// The broadcast goes out right after show(), not on dismissal.
		context.sendBroadcast(intent);
	}
}
