/*
 * Negative button of the install-retry dialog; it does nothing, so the button just closes the
 * dialog and nothing is installed.
 */
package com.brivanix.zapya.util;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    final ApkDownloadTask owner;

    NoOpDialogListener(ApkDownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
