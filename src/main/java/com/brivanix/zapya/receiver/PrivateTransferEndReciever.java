/*
 * When a private transfer ends, loads the message by the id carried in the intent and reports it,
 * with the intent's category, to SessionUtil.trackAction under action code 2.
 */
package com.brivanix.zapya.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.brivanix.library.object.DmMessage;
import com.brivanix.zapya.util.SessionUtil;

public class PrivateTransferEndReciever extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.brivanix.manager.PRIVATE_TRANSFER_END_ACTION".equals(action)) {
			// A missing messageId reads as 0 and a missing category as 0; the lookup result may
			// then match no row.
			long messageId = intent.getLongExtra("messageId", 0);
			ContentResolver resolver = context.getContentResolver();
			DmMessage msg = DmMessage.queryById(resolver, messageId);
			int event = intent.getIntExtra("category", 0);
			SessionUtil.trackAction(2, event, msg);
		}
	}
}
