/*
 * Handles the buttons of the confirm dialog for leaving a group. Confirming installs an
 * ExitGroupCallback on the activity's chatRoomManager before calling exitRoom for activity.userId,
 * so the result reaches that callback; cancelling does nothing.
 */
package com.brivanix.zapya.settings;

import com.brivanix.zapya.component.CommonDialog;

class ExitGroupConfirmListener implements CommonDialog.DialogCallback {

    final DmChatPreferenceActivity activity;

    ExitGroupConfirmListener(DmChatPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPositiveButtonClick() {
        activity.chatRoomManager.setListener(new ExitGroupCallback(this));
        activity.chatRoomManager.exitRoom(activity, activity.userId);
        return true;
    }

    @Override
    public boolean onNegativeButtonClick() {
        return true;
    }

}
