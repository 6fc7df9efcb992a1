package com.brivanix.zapya.activity;

import android.view.View;

import com.brivanix.library.user.ShareCursor;

import java.util.List;

/**
 * Shows a first page of wishes: the rows, whether more can be loaded and the wish counts. The
 * first cursor that arrives is the one later pages continue.
 */
class UpdateUiRunnable implements Runnable {
    final WishListActivity activity;
    final ShareCursor cursor;
    final List items;

    UpdateUiRunnable(WishListActivity activity, ShareCursor cursor, List items) {
        this.activity = activity;
        this.cursor = cursor;
        this.items = items;
    }

    @Override
    public void run() {
        activity.loadprogressbar.setVisibility(View.GONE);
        if (activity.wishInfo == null) {
            activity.wishInfo = cursor;
        }
        if (items != null) {
            for (Object item : items) {
                if (!activity.list.contains(item)) {
                    activity.list.add(item);
                }
            }
        }
        activity.wishadapter.showMore(activity.wishInfo.hasMore());
        if (cursor == activity.wishInfo && cursor.summary != null) {
            activity.updateSummary(cursor.summary);
        }
        activity.wishadapter.notifyDataSetChanged();
    }
}
