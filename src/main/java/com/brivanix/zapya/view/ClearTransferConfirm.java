/*
 * Confirmation callback for the download view: the positive button runs item action -108 on the
 * view's trans data, anchored to the given view. Both buttons return true.
 */
package com.brivanix.zapya.view;

import android.view.View;

import com.brivanix.zapya.component.CommonDialog;
import com.brivanix.zapya.object.ItemActionHandler;

class ClearTransferConfirm implements CommonDialog.DialogCallback {

    final DownloadView downloadView;
    final View anchor;

    ClearTransferConfirm(DownloadView downloadView, View view) {
        this.downloadView = downloadView;
        this.anchor = view;

    }

    @Override
    public boolean onPositiveButtonClick() {

        // A new ItemActionHandler is built on each click from the current trans and context.
        new ItemActionHandler(downloadView.trans, downloadView.getContext()).onItemAction(
                new MenuItemSpec(-108, -1, -1), anchor);
        return true;
    }

    @Override
    public boolean onNegativeButtonClick() {
        return true;
    }

}
