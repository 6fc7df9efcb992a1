package com.brivanix.zapya.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.brivanix.zapya.R;
import com.brivanix.zapya.valueobject.FriendItem;

/**
 * Deleting a friend confirmed: a progress dialog shows while DeleteFriendTask removes it.
 */
class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final UserFriendListActivity activity;
    final FriendItem item;

    ConfirmDeleteListener(UserFriendListActivity activity, FriendItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.progressdialog = ProgressDialog.show(activity, null,
                activity.getString(R.string.common_please_wait), true, false);
        activity.new DeleteFriendTask().execute(item);
    }
}
