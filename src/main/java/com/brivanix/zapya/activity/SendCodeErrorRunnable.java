package com.brivanix.zapya.activity;

import android.widget.Toast;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.zapya.R;

/**
 * Tells the user that the SMS code could not be sent.
 */
class SendCodeErrorRunnable implements Runnable {
    final RegistBySmsActivity.SendCodeTask task;

    SendCodeErrorRunnable(RegistBySmsActivity.SendCodeTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Toast.makeText(GlobalState.getContext(), R.string.get_verify_faild_msg, Toast.LENGTH_SHORT).show();
    }
}
