/*
 * Handles the result of a group-creation request. On success it opens the session screen for that
 * group ID, titled with the name GroupHistory holds for it. On failure it shows a toast. The code
 * and result arguments are not used.
 */
package com.brivanix.zapya.fragment;

import com.brivanix.library.xmpp.data.GroupHistory;
import com.brivanix.zapya.R;
import com.brivanix.zapya.message.ChatRoomManager;
import com.brivanix.zapya.message.view.SessionActivity;

final class GroupCreateResultHandler implements ChatRoomManager.OperationListener {

    GroupCreateResultHandler(MessageBoxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(String groupID, boolean success, int code, Object result) {
        if (success) {
            SessionActivity.startForGroup(fragment.getActivity(), groupID, GroupHistory.getInstance().getGroupName(groupID));
        } else {
            fragment.toast(R.string.dm_chat_group_create_fail);
        }
    }

    final MessageBoxFragment fragment;
}
