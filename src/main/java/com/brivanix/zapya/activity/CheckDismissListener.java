package com.brivanix.zapya.activity;

import android.content.DialogInterface;

/**
 * When the progress dialog of a version check closes, work still posted to the screen's handler
 * is dropped.
 */
class CheckDismissListener implements DialogInterface.OnDismissListener {

    final VersionActivity activity;

    CheckDismissListener(VersionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.mHandler.removeCallbacksAndMessages(null);
    }
}
