/*
 * Handles a group rename result. On success the name is reread from groupManager for the returned
 * id instead of taken from obj, then data and grid refresh and the screen goes back; failure
 * reuses the create-failure toast.
 */
package com.brivanix.zapya.settings;

import com.brivanix.zapya.R;
import com.brivanix.zapya.message.ChatRoomManager;

class GroupNameCallback implements ChatRoomManager.OperationListener {

    final DmChatPreferenceActivity activity;

    GroupNameCallback(DmChatPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String id, boolean success, int errorcode, Object obj) {
        if (success) {
            activity.userName = activity.groupManager.getGroupName(id);
            activity.initData(false);
            activity.mAdapter.notifyDataSetChanged();
            activity.onBackPressed();
        } else {
            activity.toast(R.string.dm_chat_group_create_fail);
        }
    }
}
