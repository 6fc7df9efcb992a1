package com.brivanix.zapya.activity;

import android.widget.Toast;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.zapya.util.ErrorMessages;

/**
 * A delete failed on the server. For a friend, the reason is shown; for a wish, the list is drawn
 * again so the wish shows as kept.
 */
class DeleteErrorRunnable implements Runnable {
    final UserFriendListActivity friendActivity;
    final ApiException error;
    final WishListActivity wishActivity;

    DeleteErrorRunnable(UserFriendListActivity activity, ApiException error) {
        this.friendActivity = activity;
        this.error = error;
        this.wishActivity = null;
    }

    DeleteErrorRunnable(WishListActivity activity) {
        this.friendActivity = null;
        this.error = null;
        this.wishActivity = activity;
    }

    @Override
    public void run() {
        if (friendActivity != null) {
            Toast.makeText(friendActivity, ErrorMessages.getMessage(error), Toast.LENGTH_SHORT).show();
        } else {
            wishActivity.wishadapter.notifyDataSetChanged();
        }
    }
}
