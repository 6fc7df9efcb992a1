/*
 * Shows a toast with the banned-account bind failure text on the activity that owns the given SNS
 * login listener.
 */
package com.brivanix.zapya.activity;

import com.brivanix.zapya.R;

class BindBannedToastRunnable implements Runnable {
    final BaseLoginGuideActivity.SnsLoginListener listener;

    BindBannedToastRunnable(BaseLoginGuideActivity.SnsLoginListener snsloginlistener) {
        listener = snsloginlistener;
    }

    @Override
    public void run() {
        listener.activity.toast(listener.activity.getResources().getString(R.string.bind_fail_banned));
    }
}
