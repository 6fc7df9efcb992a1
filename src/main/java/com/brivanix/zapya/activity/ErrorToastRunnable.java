package com.brivanix.zapya.activity;

import android.content.Context;
import android.widget.Toast;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.zapya.util.ErrorMessages;

/**
 * Shows an error text, or the message of a failed request; posted to the UI thread by worker
 * tasks.
 */
class ErrorToastRunnable implements Runnable {
    final Context context;
    final String message;

    ErrorToastRunnable(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    ErrorToastRunnable(Context context, ApiException error) {
        this(context, ErrorMessages.fromException(error));
    }

    @Override
    public void run() {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
