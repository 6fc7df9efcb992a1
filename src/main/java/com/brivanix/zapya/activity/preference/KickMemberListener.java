package com.brivanix.zapya.activity.preference;

import com.brivanix.zapya.message.ChatRoomManager;

/**
 * Result of removing a member: the member grid and the title are rebuilt whatever the outcome.
 */
final class KickMemberListener implements ChatRoomManager.OperationListener {
    final DmChatPreferenceActivity.MyGridViewAdapter adapter;

    KickMemberListener(DmChatPreferenceActivity.MyGridViewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onResult(String group, boolean result, int errorCode, Object data) {
        DmChatPreferenceActivity activity = adapter.activity;
        activity.initData(false);
        activity.setTitle();
        adapter.notifyDataSetChanged();
    }
}
