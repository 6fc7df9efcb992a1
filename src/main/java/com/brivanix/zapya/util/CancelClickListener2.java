/*
 * Cancel button of the APK progress dialog; instead of stopping the download, it asks the task for
 * its abort confirmation.
 */
package com.brivanix.zapya.util;

import android.content.DialogInterface;

class CancelClickListener2 implements DialogInterface.OnClickListener {
    final ApkDownloadTask owner;

    CancelClickListener2(ApkDownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.showConfirmDialog();
    }
}
