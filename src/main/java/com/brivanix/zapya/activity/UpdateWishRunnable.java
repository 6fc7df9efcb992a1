package com.brivanix.zapya.activity;

import com.brivanix.library.user.UserInfo2;

/**
 * A wish changed on the server (complied or reopened) is redrawn and the counts follow; while
 * the first load runs, the change is also kept to be applied again after it.
 */
class UpdateWishRunnable implements Runnable {
    final WishListActivity activity;
    final UserInfo2 wish;
    final UserInfo2.WishSummary summary;

    UpdateWishRunnable(WishListActivity activity, UserInfo2 wish, UserInfo2.WishSummary summary) {
        this.activity = activity;
        this.wish = wish;
        this.summary = summary;
    }

    @Override
    public void run() {
        activity.updateWish(wish);
        activity.updateSummary(summary);
        if (!activity.loadFinish) {
            activity.editHistory.add(wish);
            activity.lastSummary = summary;
        }
    }
}
