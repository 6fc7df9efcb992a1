/*
 * Caches a chat room's data in ChatRoomManager on a background thread, then loads the member icons
 * into the avatar view on the UI thread. Any Volley or JSON failure only turns the result into
 * false.
 */
package com.brivanix.zapya.view;

import android.os.AsyncTask;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.zapya.message.ChatRoomManager;
import com.google.volley.VolleyError;

import java.util.List;

import org.json.JSONException;

class RoomMembersLoadTask extends AsyncTask<String, Void, Boolean> {

    final RoomAvatarImageView avatarView;
    final String roomId;

    RoomMembersLoadTask(RoomAvatarImageView roomAvatarImageView, String roomId) {
        avatarView = roomAvatarImageView;
        this.roomId = roomId;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return joinRoom(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        loadRoomMembers(result);
    }

    protected Boolean joinRoom(String... params) {
        boolean isSuccess = true;
        try {
            // Only params[0] is read, so execute must be given at least one room id.
            ChatRoomManager.getInstance().cacheRoom(params[0]);
        } catch (VolleyError e) {
            isSuccess = false;
        } catch (JSONException e) {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Member ids are read from ChatRoomManager whatever joinSuccess is. Nothing is loaded when the
     * view has moved on to another session meanwhile.
     */
    protected void loadRoomMembers(Boolean joinSuccess) {
        if (!roomId.equals(avatarView.from)) {
            return;
        }
        List<String> ids = ChatRoomManager.getInstance().getMemberIds(roomId);
        DebugLog.debug(RoomAvatarImageView.TAG, "Members " + ids.size());
        avatarView.loadRoomIcons(ids);
    }
}
