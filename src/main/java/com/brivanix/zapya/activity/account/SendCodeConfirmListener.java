package com.brivanix.zapya.activity.account;

import android.content.DialogInterface;

import com.brivanix.zapya.R;
import com.brivanix.zapya.view.DmProgressDialog;

/**
 * "OK" of the send-code question of the registration: checks the number and has the code sent
 * (PhoneCheckTask) behind a progress dialog, as the send-code button does.
 */
class SendCodeConfirmListener implements DialogInterface.OnClickListener {
    final RegistBySmsActivity activity;
    final String phone;

    SendCodeConfirmListener(RegistBySmsActivity activity, String phone) {
        this.activity = activity;
        this.phone = phone;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        String number = phone;
        if (number.length() > 11) {
            number = number.substring(number.length() - 11);
        }
        activity.dialog = new DmProgressDialog(activity);
        activity.dialog.setMessage(activity.getResources().getString(R.string.forget_password_dialog));
        activity.dialog.setCancelable(true);
        activity.dialog.show();
        activity.new PhoneCheckTask(number).execute();
    }
}
