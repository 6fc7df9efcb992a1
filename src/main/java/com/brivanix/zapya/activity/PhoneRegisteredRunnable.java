package com.brivanix.zapya.activity;

import android.widget.Toast;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.zapya.R;

/**
 * Tells the user that the phone is registered already, so the user is sent to log in.
 */
class PhoneRegisteredRunnable implements Runnable {
    final RegistBySmsActivity.SendCodeTask task;

    PhoneRegisteredRunnable(RegistBySmsActivity.SendCodeTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Toast.makeText(GlobalState.getContext(), R.string.user_exist, Toast.LENGTH_SHORT).show();
    }
}
