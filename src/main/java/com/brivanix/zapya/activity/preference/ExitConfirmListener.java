package com.brivanix.zapya.activity.preference;

import android.content.DialogInterface;
import android.widget.Toast;

import com.brivanix.zapya.R;
import com.brivanix.zapya.message.ChatRoomManager;

/**
 * OK of the exit dialog: leaves the group, which dissolves it for its owner. On success the
 * chat's messages are cleared and the screen closes with result 1, which closes the chat too.
 */
final class ExitConfirmListener implements DialogInterface.OnClickListener,
        ChatRoomManager.OperationListener {
    final DmChatPreferenceActivity activity;

    ExitConfirmListener(DmChatPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The listener is set before exitRoom so that its result comes back here.
        activity.chatRoomManager.setListener(this);
        activity.chatRoomManager.exitRoom(activity, activity.userId);
    }

    @Override
    public void onResult(String group, boolean result, int errorCode, Object data) {
        if (result) {
            activity.setResult(1);
            activity.new ClearHistoryTask().execute(true);
        } else {
            Toast.makeText(activity, R.string.dm_chat_group_exit_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
