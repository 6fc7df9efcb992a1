package com.brivanix.zapya.ui;

import com.brivanix.library.user.UserInfo2;

import java.util.List;

/**
 * Shows how many wishes the user has and the latest one.
 */
class ShareWishUpdater implements Runnable {
    final CommonSharingView view;
    final List wishes;
    final int total;

    ShareWishUpdater(CommonSharingView view, List wishes, int total) {
        this.view = view;
        this.wishes = wishes;
        this.total = total;
    }

    @Override
    public void run() {
        view.wishList = wishes;
        view.totalWishNum = total;
        view.mWishTotal.setText(String.valueOf(total));
        if (wishes != null && !wishes.isEmpty()) {
            UserInfo2 wish = (UserInfo2) wishes.get(0);
            view.mWishTitle.setText(wish.title);
            view.mWishContent.setText(wish.content);
        }
    }
}
