package com.brivanix.zapya.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Once the chat rooms are restored the conversation list is loaded again, with their names.
 */
class ChatRoomReceiver extends BroadcastReceiver {
	private final PrivateTransferFragment fragment;

	ChatRoomReceiver(PrivateTransferFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!fragment.mHandler.hasMessages(ContentChangeObserver.RELOAD)) {
			fragment.mHandler.sendMessage(fragment.mHandler.obtainMessage(ContentChangeObserver.RELOAD, false));
		}
	}
}
