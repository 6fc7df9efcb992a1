package com.brivanix.zapya.activity.account;

import android.content.DialogInterface;

import com.brivanix.zapya.R;
import com.brivanix.zapya.view.DmProgressDialog;

/**
 * "OK" of the send-code question of the password reset: asks the server to send the reset code
 * to the number (its last 11 characters) behind a progress dialog, as the next button does.
 */
class SendCodeClickListener implements DialogInterface.OnClickListener {
    final ForgetPasswordActivity activity;
    final String phone;

    SendCodeClickListener(ForgetPasswordActivity activity, String phone) {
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
        activity.new VerifyPhoneTask().execute(new String[]{number});
    }
}
