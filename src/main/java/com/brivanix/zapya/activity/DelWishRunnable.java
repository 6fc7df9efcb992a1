package com.brivanix.zapya.activity;

import com.brivanix.library.user.UserInfo2;

/**
 * A wish deleted on the server leaves the list and the counts follow; while the first load
 * runs, the change is also kept to be applied again after it.
 */
class DelWishRunnable implements Runnable {
    final WishListActivity activity;
    final UserInfo2 wish;
    final UserInfo2.WishSummary summary;

    DelWishRunnable(WishListActivity activity, UserInfo2 wish, UserInfo2.WishSummary summary) {
        this.activity = activity;
        this.wish = wish;
        this.summary = summary;
    }

    @Override
    public void run() {
        activity.removeWish(wish);
        activity.updateSummary(summary);
        if (!activity.loadFinish) {
            activity.delHistory.add(wish);
            activity.lastSummary = summary;
        }
    }
}
