package com.brivanix.zapya.activity;

import android.widget.Toast;

/**
 * Shows a message of the wish list on the UI thread.
 */
class ShowToastRunnable implements Runnable {
    final WishListActivity activity;
    final int message;

    ShowToastRunnable(WishListActivity activity, int message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
