/*
 * Cancel of the APK progress dialog, such as a back press, sent to the same abort confirmation as
 * the Cancel button.
 */
package com.brivanix.zapya.util;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener {
    final ApkDownloadTask owner;

    CancelDialogListener(ApkDownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.showConfirmDialog();
    }
}
