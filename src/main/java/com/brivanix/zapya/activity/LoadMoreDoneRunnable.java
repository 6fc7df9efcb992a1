package com.brivanix.zapya.activity;

import com.brivanix.library.user.ShareCursor;

import java.util.List;

/**
 * Appends a further page of wishes; without one, "see more" stays to try again.
 */
class LoadMoreDoneRunnable implements Runnable {
    final WishListActivity activity;
    final ShareCursor cursor;
    final List items;

    LoadMoreDoneRunnable(WishListActivity activity, ShareCursor cursor, List items) {
        this.activity = activity;
        this.cursor = cursor;
        this.items = items;
    }

    @Override
    public void run() {
        if (items != null) {
            for (Object item : items) {
                if (!activity.list.contains(item)) {
                    activity.list.add(item);
                }
            }
            activity.wishadapter.showMore(cursor.hasMore());
        } else {
            activity.wishadapter.showMore(true);
        }
        activity.wishadapter.notifyDataSetChanged();
    }
}
