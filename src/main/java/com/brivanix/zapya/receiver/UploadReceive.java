/*
 * Applies upload result broadcasts to a stored chat file message. Each broadcast starts a worker
 * thread that loads the message row by id, unwraps the file payload from its message envelope,
 * sets status, progress and URLs for the action, and writes the envelope back. Status 1 means
 * success, 2 failure and 3 in progress. After a success it waits up to two seconds for the chat
 * service to bind, then resends the updated message and records the action.
 */
package com.brivanix.zapya.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.object.DmMessage;
import com.brivanix.library.object.ImMessage;
import com.brivanix.library.provider.contract.MessageContract;
import com.brivanix.library.xmpp.service.ChatServiceProxy;
import com.brivanix.library.xmpp.service.XmppServiceProxy;
import com.brivanix.zapya.message.ChatFileMessage;
import com.brivanix.zapya.util.SessionUtil;

public class UploadReceive extends BroadcastReceiver {
	/**
	 * Runs off the receiver's thread because it queries and updates the provider and may block two
	 * seconds waiting for the service bind.
	 */
	private final class UploadStatusUpdater extends Thread {
		private Context context;
		private Intent intent;

		public UploadStatusUpdater(Context context, Intent intent) {
			super();
			this.context = context;
			this.intent = intent;
		}

		@Override
		public final void run() {
			String action = intent.getAction();
			int id = intent.getIntExtra("msgid", 0);
			Uri uri = ContentUris.withAppendedId(MessageContract.CONTENT_URI, id);
			DmMessage msg = DmMessage.queryFirst(context.getContentResolver(), uri);
			// No row for the id, or a payload that is not a file message, ends the thread with
			// nothing written.
			if (msg == null) {
				return;
			}
			ImMessage content = ImMessage.parse(msg.content);
			ChatFileMessage chatFileMessage = ChatFileMessage.parse(content.payload);
			if (chatFileMessage == null) {
				return;
			}

			// An action other than the three leaves the fields unchanged, yet the payload is still
			// serialised and written back below.
			if (action.equals("com.brivanix.upload.SUCCESS")) {
				chatFileMessage.status = 1;
				// Success sets progress to the full file size, so the shown progress reads
				// complete.
				chatFileMessage.current = chatFileMessage.fileSize;
				chatFileMessage.url = intent.getStringExtra("dlurl");
				chatFileMessage.thumbUrl = intent.getStringExtra("thumburl");
				chatFileMessage.expireTime = intent.getLongExtra("ep", 0);
			} else if (action.equals("com.brivanix.upload.FAILURE")) {
				chatFileMessage.status = 2;
			} else if (action.equals("com.brivanix.upload.PROCESS")) {
				chatFileMessage.status = 3;
				chatFileMessage.current = intent.getLongExtra("current", 0);
			}
			ContentValues values = new ContentValues();
			// The updated payload goes back inside the same envelope, which is stored in the
			// "message" column.
			content.payload = chatFileMessage.toString();
			values.put("message", content.toString());
			context.getContentResolver().update(uri, values, null, null);
			if (chatFileMessage.status == 1) {
				ChatServiceProxy xmppService = ChatServiceProxy.getInstance();
				// If the bind does not complete in 2000 ms, the stored status 1 stays but nothing
				// is resent or tracked.
				if (xmppService.waitForBind(2000L)) {
					// The row is queried again so the resent message carries the URLs just
					// written, not the content loaded before the update.
					XmppServiceProxy.getInstance().resendMessage(DmMessage.queryFirst(context.getContentResolver(), uri));
					SessionUtil.trackAction(0, chatFileMessage.fileType, msg);
				}
			}
		}

	}

	public void onReceive(Context context, Intent intent) {
		DebugLog.log("UploadReceive action=" + intent.getAction());
		new UploadStatusUpdater(context, intent).start();
	}

}
