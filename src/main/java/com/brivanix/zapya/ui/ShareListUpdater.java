package com.brivanix.zapya.ui;

import com.brivanix.library.user.ShareCursor;

import java.util.List;

/**
 * Shows a page of the user's shares and how many there are.
 */
class ShareListUpdater implements Runnable {
    final CommonSharingView view;
    final ShareCursor cursor;
    final List shares;

    ShareListUpdater(CommonSharingView view, ShareCursor cursor, List shares) {
        this.view = view;
        this.cursor = cursor;
        this.shares = shares;
    }

    @Override
    public void run() {
        view.pswInfo = cursor;
        if (cursor != null) {
            view.totalShareNum = cursor.stats.totalCount;
        }
        view.setContent(shares);
    }
}
