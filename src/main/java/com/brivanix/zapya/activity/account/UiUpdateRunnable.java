package com.brivanix.zapya.activity.account;

import android.os.Message;

/**
 * Hands an update (what, value) to the screen's UpdateHandler, which applies it on the main
 * thread.
 */
class UiUpdateRunnable implements Runnable {
    final UserDetailEditActivity activity;
    final int what;
    final Object value;

    UiUpdateRunnable(UserDetailEditActivity activity, int what, Object value) {
        this.activity = activity;
        this.what = what;
        this.value = value;
    }

    @Override
    public void run() {
        Message msg = activity.mHandler.obtainMessage(what, value);
        activity.mHandler.sendMessage(msg);
    }
}
