package com.brivanix.zapya.activity;

import android.widget.Toast;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.zapya.R;

/**
 * Tells the user that the registered phone could not be reported to the server.
 */
class RegisterErrorRunnable implements Runnable {
    final RegistBySmsActivity.RegisterTask task;

    RegisterErrorRunnable(RegistBySmsActivity.RegisterTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Toast.makeText(GlobalState.getContext(), R.string.err_request_failure, Toast.LENGTH_SHORT).show();
    }
}
