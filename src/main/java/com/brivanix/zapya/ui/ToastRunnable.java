package com.brivanix.zapya.ui;

import android.widget.Toast;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.zapya.util.ErrorMessages;

/**
 * Tells why a share list could not load.
 */
class ToastRunnable implements Runnable {
    final CommonSharingView view;
    final ApiException error;

    ToastRunnable(CommonSharingView view, ApiException error) {
        this.view = view;
        this.error = error;
    }

    @Override
    public void run() {
        Toast.makeText(view.getContext(), ErrorMessages.getMessage(error), Toast.LENGTH_SHORT).show();
    }
}
