package com.brivanix.zapya.activity;

import android.view.View;

/**
 * After a wish is deleted: an emptied list shows its empty view.
 */
class DeleteSuccessRunnable implements Runnable {
    final WishListActivity.DeleteWishTask task;

    DeleteSuccessRunnable(WishListActivity.DeleteWishTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        WishListActivity activity = task.activity();
        if (activity.list.isEmpty()) {
            activity.emRelativeLayout.setVisibility(View.VISIBLE);
        }
        activity.wishadapter.notifyDataSetChanged();
    }
}
