package com.brivanix.zapya.fragment;

import android.app.Activity;
import android.content.DialogInterface;

import com.brivanix.library.object.DmMessage;
import com.brivanix.library.provider.contract.MessageContract;
import com.brivanix.zapya.object.ChatListItem;

/**
 * The delete entry of a conversation's menu: every message of that conversation is removed; the
 * list reloads as the messages change.
 */
class DeleteItemListener implements DialogInterface.OnClickListener {
	private final PrivateTransferFragment fragment;
	private final ChatListItem item;

	DeleteItemListener(PrivateTransferFragment fragment, ChatListItem item) {
		this.fragment = fragment;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Activity activity = fragment.getActivity();
		if (activity == null || !(item.data instanceof DmMessage)) {
			return;
		}
		final String user = ((DmMessage) item.data).fromUser;
		final android.content.ContentResolver resolver = activity.getContentResolver();
		new Thread("DeleteConversation") {
			@Override
			public void run() {
				resolver.delete(MessageContract.CONTENT_URI, "fromUser=?", new String[] { user });
			}
		}.start();
	}
}
