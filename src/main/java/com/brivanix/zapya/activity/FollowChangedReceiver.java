package com.brivanix.zapya.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The signed-in user followed or unfollowed someone: the rows redraw their follow buttons.
 */
class FollowChangedReceiver extends BroadcastReceiver {
    final FansActivity activity;

    FollowChangedReceiver(FansActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.mAdapter.notifyDataSetChanged();
    }
}
