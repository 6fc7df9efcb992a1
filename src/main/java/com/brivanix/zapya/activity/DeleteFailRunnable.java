package com.brivanix.zapya.activity;

/**
 * A wish that could not be deleted (no signed-in user) is drawn again as kept.
 */
class DeleteFailRunnable implements Runnable {
    final WishListActivity.DeleteWishTask task;

    DeleteFailRunnable(WishListActivity.DeleteWishTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity().wishadapter.notifyDataSetChanged();
    }
}
