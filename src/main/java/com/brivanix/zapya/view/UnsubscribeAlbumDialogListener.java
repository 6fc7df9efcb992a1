/*
 * Confirmation callback for unsubscribing an album from the profile subscription list. The
 * positive button logs an unSubscribeAlbum analytics event, then asks OperationHelper to remove
 * the subscription, which reports to the given SubscribeListener.
 */
package com.brivanix.zapya.view;

import com.brivanix.library.object.Album;
import com.brivanix.zapya.callback.SubscribeListener;
import com.brivanix.zapya.component.CommonDialog;
import com.brivanix.zapya.util.OperationHelper;
import com.umeng.analytics.MobclickAgent;

class UnsubscribeAlbumDialogListener implements CommonDialog.DialogCallback {
    final Album album;
    final SubscribeListener listener;
    final ItemProfileSubscribeView itemView;

    UnsubscribeAlbumDialogListener(ItemProfileSubscribeView itemView, Album album, SubscribeListener listener) {
        this.itemView = itemView;
        this.album = album;
        this.listener = listener;
    }

    @Override
    public boolean onPositiveButtonClick() {
        MobclickAgent.onEvent(itemView.mContext, "unSubscribeAlbum",
                "profileSubscribeList");
        OperationHelper.changeSubscription(itemView.mContext, false, album,
                listener, true);
        return true;
    }

    @Override
    public boolean onNegativeButtonClick() {
        // Cancelling only returns true; no request is sent and nothing is logged.
        return true;
    }
}
