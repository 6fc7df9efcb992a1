package com.brivanix.zapya.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Reloads the verified users on RELOAD: while the screen is paused the reload waits a second at a
 * time, and no second load starts while one runs.
 */
class ReloadHandler extends Handler {
    final VerifiedUsersActivity activity;

    ReloadHandler(VerifiedUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != FriendChangeReceiver.RELOAD || activity.isFinishing()) {
            return;
        }
        if (activity.mPause) {
            sendEmptyMessageDelayed(FriendChangeReceiver.RELOAD, 1000);
        } else if (activity.mRunning.compareAndSet(false, true)) {
            activity.new LoadUsersTask().execute();
        }
    }
}
