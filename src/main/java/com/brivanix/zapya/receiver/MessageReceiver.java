/*
 * Forwards message batches from two broadcast actions to MessageProcessService, copying each list
 * under the same extra key it arrived in: "mms" for the MESSAGE action and "ops" for ROOMOPS.
 */
package com.brivanix.zapya.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivanix.zapya.message.MessageProcessService;

import java.util.ArrayList;

public class MessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Actions other than these two match neither branch and are ignored.
		if (action.equals("com.brivanix.zapya.action.MESSAGE")) {
			ArrayList messages = intent.getParcelableArrayListExtra("mms");
			// A missing or empty list starts nothing, so the service is started only when there is
			// at least one item to handle.
			if (messages != null && !messages.isEmpty()) {
				Intent next = new Intent(context, MessageProcessService.class);
				next.putExtra("mms", messages);
				context.startService(next);
			}
		} else if (action.equals("com.brivanix.zapya.action.ROOMOPS")) {
			ArrayList messages=intent.getParcelableArrayListExtra("ops");
			if (messages != null && !messages.isEmpty()) {
				Intent next = new Intent(context, MessageProcessService.class);
				next.putExtra("ops", messages);
				context.startService(next);
			}
		}
	}
}
