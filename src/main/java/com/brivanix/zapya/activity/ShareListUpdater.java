package com.brivanix.zapya.activity;

import android.view.View;

import com.brivanix.library.user.ShareCursor;

import java.util.List;

/**
 * Shows a first page of shares: the rows, whether more can be loaded, the summary, and the empty
 * view when there are none. The first cursor that arrives is the one later pages continue.
 */
class ShareListUpdater implements Runnable {
    final MyShareActivity activity;
    final List items;
    final ShareCursor cursor;

    ShareListUpdater(MyShareActivity activity, List items, ShareCursor cursor) {
        this.activity = activity;
        this.items = items;
        this.cursor = cursor;
    }

    @Override
    public void run() {
        activity.progressBar.setVisibility(View.GONE);
        if (activity.sharingInfo == null) {
            activity.sharingInfo = cursor;
        }
        if (items != null) {
            for (Object item : items) {
                if (!activity.shareRes.contains(item)) {
                    activity.shareRes.add(item);
                }
            }
        }
        activity.adapter.showMore(activity.sharingInfo.hasMore());
        activity.showSummary();
        activity.noShareLayout.setVisibility(activity.shareRes.isEmpty() ? View.VISIBLE : View.GONE);
        activity.adapter.notifyDataSetChanged();
    }
}
