package com.brivanix.zapya.activity.preference;

import android.widget.Toast;

import com.brivanix.library.xmpp.data.GroupHistory;
import com.brivanix.zapya.R;
import com.brivanix.zapya.message.ChatRoomManager;

/**
 * Result of inviting members into the group: the group's name is reread and the screen closes,
 * reporting the change.
 */
final class GroupUpdateCallback implements ChatRoomManager.OperationListener {
    final DmChatPreferenceActivity activity;

    GroupUpdateCallback(DmChatPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String group, boolean result, int errorCode, Object data) {
        if (result) {
            activity.userName = GroupHistory.getInstance().getGroupName(group);
            activity.initData(false);
            activity.mAdapter.notifyDataSetChanged();
            activity.onBackPressed();
        } else {
            Toast.makeText(activity, R.string.dm_chat_group_create_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
