/*
 * Runnable that toasts the bind_fail_banned string on the activity held by the owning
 * LoginActivity.LoginTask.
 */
package com.brivanix.zapya.activity;

import com.brivanix.zapya.R;

class BindBannedToast implements Runnable {
    final LoginActivity.LoginTask owner;
    BindBannedToast(LoginActivity.LoginTask owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        this.owner.activity.toast(this.owner.activity.getResources().getString(R.string.bind_fail_banned));
    }
}
