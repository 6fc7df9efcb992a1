package com.brivanix.zapya.activity.account;

import android.content.DialogInterface;

/**
 * "Cancel" of the send-code question of the password reset: nothing is sent.
 */
class DialogCancelListener implements DialogInterface.OnClickListener {
    final ForgetPasswordActivity activity;

    DialogCancelListener(ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
