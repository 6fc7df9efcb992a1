package com.brivanix.zapya.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The friends changed: the verified users are loaded again (through ReloadHandler).
 */
class FriendChangeReceiver extends BroadcastReceiver {
    /** The screen's RELOAD message. */
    static final int RELOAD = 5000;

    final VerifiedUsersActivity activity;

    FriendChangeReceiver(VerifiedUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.mHandler.removeMessages(RELOAD);
        activity.mHandler.sendEmptyMessage(RELOAD);
    }
}
