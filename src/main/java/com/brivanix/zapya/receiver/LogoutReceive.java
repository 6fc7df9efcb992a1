/*
 * Handles the logout broadcast by erasing four stored preference sets, logging the user out,
 * clearing the application's session and opening the SNS login screen. Broadcasts with any other
 * action are ignored.
 */
package com.brivanix.zapya.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.common.util.CommonUtil;
import com.brivanix.library.user.UserManager;
import com.brivanix.zapya.activity.account.LoginBySnsActivity;
import com.brivanix.zapya.application.DmApplication;

public class LogoutReceive extends BroadcastReceiver {
	public void onReceive(Context paramContext, Intent paramIntent) {
		if (!paramIntent.getAction().equalsIgnoreCase("com.brivanix.zapya.action.LOGOUT")) {

		} else {
			DebugLog.debug("LogoutReceive", "Logout");
			CommonUtil.clearPreferences("com.brivanix.sina");
			CommonUtil.clearPreferences("com.brivanix.tencent");
			CommonUtil.clearPreferences("com.brivanix.phone");
			CommonUtil.clearPreferences("com.brivanix.tencent.qq");
			// init runs before getInstance so the user manager has this context even when the
			// receiver is the first code to touch it.
			UserManager.init(paramContext);
			UserManager.getInstance().logout();
			((DmApplication) paramContext.getApplicationContext()).clearSession();
			// The login screen is opened only after the stored state and session are cleared.
			Intent intent = new Intent(paramContext, LoginBySnsActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			paramContext.startActivity(intent);
		}
	}
}
