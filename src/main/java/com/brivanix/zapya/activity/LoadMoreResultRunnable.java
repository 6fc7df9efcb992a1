package com.brivanix.zapya.activity;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.user.ShareCursor;

import java.util.List;

/**
 * Appends a further page of shares, or tells why it could not load and leaves "see more" to try
 * again.
 */
class LoadMoreResultRunnable implements Runnable {
    final MyShareActivity activity;
    final ShareCursor cursor;
    final List items;
    final ApiException error;

    LoadMoreResultRunnable(MyShareActivity activity, ShareCursor cursor, List items, ApiException error) {
        this.activity = activity;
        this.cursor = cursor;
        this.items = items;
        this.error = error;
    }

    @Override
    public void run() {
        if (error != null || items == null) {
            if (error != null) {
                activity.networkUnavailableToast(error);
            }
            activity.adapter.showMore(true);
        } else {
            for (Object item : items) {
                if (!activity.shareRes.contains(item)) {
                    activity.shareRes.add(item);
                }
            }
            activity.adapter.showMore(cursor.hasMore());
        }
        activity.adapter.notifyDataSetChanged();
    }
}
