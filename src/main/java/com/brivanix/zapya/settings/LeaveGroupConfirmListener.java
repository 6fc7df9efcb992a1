/*
 * Handles the buttons of the confirm dialog for leaving a group. Confirming sets a
 * LeaveGroupCallback on chatRoomManager before exitRoom runs for activity.userId, so the outcome
 * is delivered to it; cancelling does nothing.
 */
package com.brivanix.zapya.settings;

import com.brivanix.zapya.component.CommonDialog;

class LeaveGroupConfirmListener implements CommonDialog.DialogCallback {

    final DmChatPreferenceActivity activity;

    LeaveGroupConfirmListener(DmChatPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPositiveButtonClick() {
        activity.chatRoomManager.setListener(new LeaveGroupCallback(this));
        activity.chatRoomManager.exitRoom(activity, activity.userId);
        return true;
    }

    @Override
    public boolean onNegativeButtonClick() {
        return true;
    }

}
