package com.brivanix.zapya.activity.account;

import android.content.DialogInterface;

/**
 * "Cancel" of the send-code question of the registration: nothing is sent.
 */
class SendCodeCancelListener implements DialogInterface.OnClickListener {
    final RegistBySmsActivity activity;
    final String phone;

    SendCodeCancelListener(RegistBySmsActivity activity, String phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
