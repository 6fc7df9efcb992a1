/*
 * Registers the app with the WeChat SDK each time this receiver gets a broadcast, whatever its
 * action, and logs whether registration returned true.
 */
package com.brivanix.zapya.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivanix.library.common.util.DebugLog;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class DmAppRegister extends BroadcastReceiver {
	public void onReceive(Context paramContext, Intent paramIntent) {
		boolean bool = WXAPIFactory.createWXAPI(paramContext, null).registerApp("YOUR_WECHAT_APP_ID");
		DebugLog.info("AppRegister", "receiver regToWx :" + bool);
	}
}
