/*
 * Cancel listener that clears UpdateChecker's dialog-shown flag so an update offer can appear
 * again, then passes the cancel on to the wrapped listener when one was given.
 */
package com.brivanix.zapya.util;

import android.content.DialogInterface;

final class ChainedCancelFlagListener implements DialogInterface.OnCancelListener {
    final DialogInterface.OnCancelListener listener;

    ChainedCancelFlagListener(DialogInterface.OnCancelListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        UpdateChecker.isStartDownloadDialogShown = false;
        if (listener != null) {
            listener.onCancel(dialog);
        }
    }
}
