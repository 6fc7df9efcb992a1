package com.brivanix.zapya.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.brivanix.library.user.ShareItem;
import com.brivanix.zapya.activity.WishAndShareReplyActivity;

/**
 * The menu of a long-pressed share: its one entry writes a reply to the sharer about it.
 */
class ReplyWishListener implements DialogInterface.OnClickListener {
    final SharingDetailView view;
    final ShareItem item;

    ReplyWishListener(SharingDetailView view, ShareItem item) {
        this.view = view;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent(view.getContext(), WishAndShareReplyActivity.class);
        intent.putExtra("jabberID", view.defaultUser.userId);
        intent.putExtra("type", WishAndShareReplyActivity.TYPE_SHARE);
        intent.putExtra("title", item.getName());
        view.getContext().startActivity(intent);
    }
}
