package com.brivanix.zapya.ui;

import android.widget.Toast;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.api.ApiException;
import com.brivanix.zapya.util.ErrorMessages;

/**
 * Tells why the users who took the shares could not be fetched; the cached ones stay shown.
 */
class TradeLoadErrorRunnable implements Runnable {
    final CommonTradeView.LoadTradeTask task;
    final ApiException error;

    TradeLoadErrorRunnable(CommonTradeView.LoadTradeTask task, ApiException error) {
        this.task = task;
        this.error = error;
    }

    @Override
    public void run() {
        Toast.makeText(GlobalState.getContext(), ErrorMessages.getMessage(error), Toast.LENGTH_SHORT).show();
    }
}
