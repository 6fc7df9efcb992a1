/*
 * Callback for the dialog checkNetwork shows when Wi-Fi is not connected but the Wi-Fi preference
 * is set. Confirming proceeds with choice 1, and declining starts nothing.
 */
package com.brivanix.zapya.util;

import com.brivanix.zapya.component.CommonDialog;

class ConfirmDialogListener implements CommonDialog.DialogCallback {
    final DownloadServiceUtil owner;
    final DownloadServiceUtil.ChoiceCallback callback;

    ConfirmDialogListener(DownloadServiceUtil owner, DownloadServiceUtil.ChoiceCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public boolean onPositiveButtonClick() {
        // Choice 1 is passed only after the user confirms, while checkNetwork passes 0 itself when
        // Wi-Fi is connected.
        callback.onChoice(1);
        return true;
    }

    @Override
    public boolean onNegativeButtonClick() {
        return true;
    }
}
