/*
 * Handler that turns login result messages into toasts on the login screen, mapping known codes in
 * msg.what to fixed strings.
 */
package com.brivanix.zapya.activity;

import android.os.Handler;
import android.os.Message;

import com.brivanix.zapya.R;

class LoginResultHandler extends Handler {
    final LoginActivity activity;
    LoginResultHandler(LoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes 12 and 19 both show user_has_not_register; any other code goes to default, which
        // expects a string resource id in msg.arg1.
        switch (msg.what) {
            case 10:
                this.activity.toast(R.string.verification_code_error);
                return;
            case 12:
                this.activity.toast(R.string.user_has_not_register);
                return;
            case 13:
                this.activity.toast(R.string.password_error);
                return;
            case 19:
                this.activity.toast(R.string.user_has_not_register);
                return;
            default:
                this.activity.toast(msg.arg1);
                return;
        }
    }
}
