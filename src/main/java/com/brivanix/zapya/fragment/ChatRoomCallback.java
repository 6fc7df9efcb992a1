package com.brivanix.zapya.fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.brivanix.library.xmpp.data.GroupHistory;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.SessionActivity;
import com.brivanix.zapya.message.ChatRoomManager;

/**
 * A chat room made from the friends picked: on success its session opens under the room's name,
 * on failure a toast says so.
 */
class ChatRoomCallback implements ChatRoomManager.OperationListener {
	private final PrivateTransferFragment fragment;

	ChatRoomCallback(PrivateTransferFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(String group, boolean result, int errorCode, Object data) {
		Activity activity = fragment.getActivity();
		if (activity == null) {
			return;
		}
		if (result) {
			Intent intent = new Intent(activity, SessionActivity.class);
			intent.putExtra("uid", group);
			intent.putExtra("nick", GroupHistory.getInstance().getGroupName(group));
			activity.startActivity(intent);
		} else {
			Toast.makeText(activity, R.string.dm_chat_group_create_fail, Toast.LENGTH_SHORT).show();
		}
	}
}
