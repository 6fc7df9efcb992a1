/*
 * Positive button of the abort confirmation: aborts the task's HTTP request, but only when a
 * request exists and has not already been aborted.
 */
package com.brivanix.zapya.util;

import android.content.DialogInterface;

class AbortDownloadListener implements DialogInterface.OnClickListener {
    final ApkDownloadTask owner;

    AbortDownloadListener(ApkDownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.request != null && !owner.request.isAborted()) {
            owner.request.abort();
        }
    }
}
