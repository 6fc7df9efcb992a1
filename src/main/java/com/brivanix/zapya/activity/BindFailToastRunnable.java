/*
 * Shows a toast with the generic bind failure text on the activity that owns the given SNS login
 * listener.
 */
package com.brivanix.zapya.activity;

import com.brivanix.zapya.R;

class BindFailToastRunnable implements Runnable {

    final BaseLoginGuideActivity.SnsLoginListener listener;

    BindFailToastRunnable(BaseLoginGuideActivity.SnsLoginListener snsloginlistener) {
        listener = snsloginlistener;
    }

    @Override
    public void run() {
        listener.activity.toast(listener.activity.getResources().getString(R.string.bind_fail));
    }
}
