package com.brivanix.zapya.ui;

import com.brivanix.library.user.ShareCursor;

import java.util.List;

/**
 * Appends a further page of shares; without one, "see more" stays to try again.
 */
class LoadMoreDoneRunnable implements Runnable {
    final SharingDetailView view;
    final ShareCursor cursor;
    final List shares;

    LoadMoreDoneRunnable(SharingDetailView view, ShareCursor cursor, List shares) {
        this.view = view;
        this.cursor = cursor;
        this.shares = shares;
    }

    @Override
    public void run() {
        if (shares != null) {
            for (Object share : shares) {
                if (!view.sharingCache.contains(share)) {
                    view.sharingCache.add(share);
                }
            }
            view.adapter.showMore(cursor.hasMore());
        } else {
            view.adapter.showMore(true);
        }
        view.adapter.notifyDataSetChanged();
    }
}
