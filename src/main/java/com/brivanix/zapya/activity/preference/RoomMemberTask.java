package com.brivanix.zapya.activity.preference;

import android.os.AsyncTask;

import com.brivanix.zapya.message.ChatRoomManager;

/**
 * Fetches the members of the group from the server, then rebuilds the member grid and the title.
 */
final class RoomMemberTask extends AsyncTask<String, Integer, Boolean> {
    final DmChatPreferenceActivity activity;

    RoomMemberTask(DmChatPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(String... roomIds) {
        try {
            ChatRoomManager.getInstance().cacheRoom(roomIds[0]);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (activity.isFinishing()) {
            return;
        }
        activity.initData(false);
        activity.setTitle();
        activity.mAdapter.notifyDataSetChanged();
    }
}
