package com.brivanix.zapya.activity.preference;

import android.widget.Toast;

import com.brivanix.zapya.R;
import com.brivanix.zapya.message.ChatRoomManager;

/**
 * Result of turning a one-to-one chat into a new group: the screen switches to the new group and
 * closes, reporting it to the chat screen.
 */
final class RoomUpdateCallback implements ChatRoomManager.OperationListener {
    final DmChatPreferenceActivity activity;

    RoomUpdateCallback(DmChatPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String group, boolean result, int errorCode, Object data) {
        if (result) {
            activity.userId = group;
            activity.userName = (String) data;
            activity.initData(false);
            activity.initPreference();
            activity.mAdapter.notifyDataSetChanged();
            activity.onBackPressed();
        } else {
            Toast.makeText(activity, R.string.dm_chat_group_create_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
