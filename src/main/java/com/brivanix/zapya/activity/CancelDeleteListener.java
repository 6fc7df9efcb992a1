package com.brivanix.zapya.activity;

import android.content.DialogInterface;

/**
 * Deleting a friend: cancelled, the friend stays.
 */
class CancelDeleteListener implements DialogInterface.OnClickListener {
    final UserFriendListActivity activity;

    CancelDeleteListener(UserFriendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
