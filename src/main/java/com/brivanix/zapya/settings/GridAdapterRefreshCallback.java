/*
 * Result listener for the chat settings grid. Whatever the outcome, it reloads the activity's data
 * with initData(false) and notifies the grid adapter; groupId, success and errorcode are ignored.
 */
package com.brivanix.zapya.settings;

import com.brivanix.zapya.message.ChatRoomManager;

class GridAdapterRefreshCallback implements ChatRoomManager.OperationListener {

    final DmChatPreferenceActivity.MyGridViewAdapter adapter;

    GridAdapterRefreshCallback(DmChatPreferenceActivity.MyGridViewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onResult(String groupId, boolean success, int errorcode, Object obj) {
        adapter.activity.initData(false);
        adapter.activity.mAdapter.notifyDataSetChanged();
    }
}
