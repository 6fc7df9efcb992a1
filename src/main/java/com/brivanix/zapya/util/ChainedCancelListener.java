/*
 * Cancel listener that only forwards the cancel to the wrapped listener, if any; unlike the flag
 * variant it leaves the dialog-shown flag as it is.
 */
package com.brivanix.zapya.util;

import android.content.DialogInterface;

final class ChainedCancelListener implements DialogInterface.OnCancelListener {
    final DialogInterface.OnCancelListener listener;

    ChainedCancelListener(DialogInterface.OnCancelListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onCancel(dialog);
        }
    }
}
