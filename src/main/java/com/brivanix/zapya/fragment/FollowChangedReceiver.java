package com.brivanix.zapya.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Following or unfollowing someone changes the square list, so it loads again.
 */
class FollowChangedReceiver extends BroadcastReceiver {
    final FeedBaseFrament fragment;

    FollowChangedReceiver(FeedBaseFrament fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.refresh();
    }
}
