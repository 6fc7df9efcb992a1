/*
 * Turns a logout broadcast into a start of LogoutService, so the logout work runs in the service
 * rather than in this receiver.
 */
package com.brivanix.zapya.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivanix.library.common.util.DebugLog;

public class LogoutReceiver extends BroadcastReceiver {

	private static final String TAG = LogoutReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent data) {
		// The action match ignores case, and other actions are dropped; the service is given the
		// exact ACTION_LOGOUT, which its own case-sensitive check needs.
		if(data.getAction().equalsIgnoreCase(LogoutService.ACTION_LOGOUT)){
	        DebugLog.debug(TAG, "Logout");
	        Intent intent = new Intent(context, LogoutService.class);
	        intent.setAction(LogoutService.ACTION_LOGOUT);
	        context.startService(intent);
		}
	}

}
