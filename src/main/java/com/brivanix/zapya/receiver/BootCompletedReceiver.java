/*
 * Broadcast receiver that calls UninstallHelper.start3 with the receiving context for any
 * broadcast it gets, without checking the action.
 */
package com.brivanix.zapya.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivanix.zapya.uninstall.UninstallHelper;

public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		UninstallHelper.start3(context);
	}

}
