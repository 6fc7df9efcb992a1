/*
 * Handles the result of creating a group. On success the activity adopts groupId as userId and the
 * result object as its name, reloads data and preferences, refreshes the grid and goes back;
 * failure only shows a toast.
 */
package com.brivanix.zapya.settings;

import com.brivanix.zapya.R;
import com.brivanix.zapya.message.ChatRoomManager;

class GroupCreateCallback implements ChatRoomManager.OperationListener {

    final DmChatPreferenceActivity activity;

    GroupCreateCallback(DmChatPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String groupId, boolean success, int errorcode, Object obj) {
        if (success) {
            activity.userId = groupId;
            // The result object must be a String, or this cast throws.
            activity.userName = (String) obj;
            activity.initData(false);
            activity.initPreference();
            activity.mAdapter.notifyDataSetChanged();
            activity.onBackPressed();
        } else {
            activity.toast(R.string.dm_chat_group_create_fail);
        }
    }
}
