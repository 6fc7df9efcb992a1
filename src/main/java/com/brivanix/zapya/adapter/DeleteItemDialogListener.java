package com.brivanix.zapya.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.brivanix.library.common.provider.DmProviderContract;
import com.brivanix.library.user.UserInfo;

/**
 * The delete item (0) of a news row's menu: deletes the messages of that sender, off the main
 * thread. The list follows the message table.
 */
class DeleteItemDialogListener implements DialogInterface.OnClickListener {

    final View.OnLongClickListener owner;
    private final UserInfo entry;

    DeleteItemDialogListener(View.OnLongClickListener owner, UserInfo entry) {
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which != 0) {
            return;
        }
        final Context context = ((Dialog) dialog).getContext().getApplicationContext();
        final String userId = entry.userId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                context.getContentResolver().delete(DmProviderContract.MESSAGE_URI, "userid=?",
                        new String[]{userId});
            }
        }).start();
    }
}
