/*
 * Continue button of the abort confirmation: shows the progress dialog again, since its Cancel
 * button closed it, unless it is already showing.
 */
package com.brivanix.zapya.util;

import android.content.DialogInterface;

class ReshowDialogListener implements DialogInterface.OnClickListener {
    final ApkDownloadTask owner;

    ReshowDialogListener(ApkDownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!owner.progressDialog.isShowing()) {
            owner.progressDialog.show();
        }
    }
}
