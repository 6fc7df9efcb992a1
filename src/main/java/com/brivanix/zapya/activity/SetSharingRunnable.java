package com.brivanix.zapya.activity;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.user.ShareCursor;
import com.brivanix.library.user.UserManager;

/**
 * Fetches the new user's first page of wishes in the background while the trends show, so the
 * wish list opens filled.
 */
class SetSharingRunnable implements Runnable {
    private static final int PAGE_SIZE = 20;

    final SetSharingActivity activity;

    SetSharingRunnable(SetSharingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UserManager userManager = UserManager.getInstance();
        ShareCursor cursor = userManager.newMyWishCursor();
        cursor.setStart(0);
        try {
            userManager.getWishes(cursor, PAGE_SIZE);
        } catch (ApiException e) {
            // the wish list loads again when opened
        }
    }
}
