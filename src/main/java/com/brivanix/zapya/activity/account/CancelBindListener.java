package com.brivanix.zapya.activity.account;

import android.content.DialogInterface;

/**
 * "Cancel" of the unbind question: the binding stays and the question closes.
 */
class CancelBindListener implements DialogInterface.OnClickListener {
    final BindSuccessActivity activity;

    CancelBindListener(BindSuccessActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
