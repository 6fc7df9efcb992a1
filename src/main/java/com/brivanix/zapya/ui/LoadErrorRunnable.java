package com.brivanix.zapya.ui;

import android.widget.Toast;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.api.ApiException;
import com.brivanix.zapya.util.ErrorMessages;

/**
 * Tells why a further page of shares could not load.
 */
class LoadErrorRunnable implements Runnable {
    final SharingDetailView.LoadMoreTask task;
    final ApiException error;

    LoadErrorRunnable(SharingDetailView.LoadMoreTask task, ApiException error) {
        this.task = task;
        this.error = error;
    }

    @Override
    public void run() {
        Toast.makeText(GlobalState.getContext(), ErrorMessages.getMessage(error), Toast.LENGTH_SHORT).show();
    }
}
