package com.brivanix.zapya.activity;

import android.content.DialogInterface;

/**
 * "Cancel" of the send-code question: nothing is sent and the question closes.
 */
class VerifyCodeCancelListener implements DialogInterface.OnClickListener {
    final RegistBySmsActivity activity;
    final String phone;

    VerifyCodeCancelListener(RegistBySmsActivity activity, String phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
