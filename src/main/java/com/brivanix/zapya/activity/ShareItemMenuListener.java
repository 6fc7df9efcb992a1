package com.brivanix.zapya.activity;

import android.content.DialogInterface;

import com.brivanix.library.user.ShareItem;

/**
 * The menu of one of the user's shares: "edit" comes first when it is offered (the shared
 * content still exists), "delete" always.
 */
class ShareItemMenuListener implements DialogInterface.OnClickListener {
    final MyShareActivity activity;
    final ShareItem item;

    ShareItemMenuListener(MyShareActivity activity, ShareItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        boolean editable = Boolean.TRUE.equals(activity.existShare.get(item.getShareId()));
        if (editable && which == 0) {
            activity.editShareItem(item);
        } else {
            activity.delShareItem(item);
        }
    }
}
