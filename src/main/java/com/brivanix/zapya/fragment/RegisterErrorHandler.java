package com.brivanix.zapya.fragment;

import android.os.Handler;
import android.os.Message;

import com.brivanix.zapya.R;

/**
 * Turns error codes from the register or retrieve flow into toasts.
 */
class RegisterErrorHandler extends Handler {
    final BaseRegisterOrRetrieveFragment fragment;

    RegisterErrorHandler(BaseRegisterOrRetrieveFragment baseRegisterOrRetrieveFragment) {
        this.fragment=baseRegisterOrRetrieveFragment;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 5:
                this.fragment.toast(R.string.data_verify_fail);
                break;
            case 7:
                // Code 7 gives opposite messages depending on the flow. In forgot-password the
                // user does not exist, and in register the user already exists.
                if (this.fragment.isForgetPassword) {
                    this.fragment.toast(R.string.user_not_exist_register_first);
                } else {
                    this.fragment.toast(R.string.user_has_existed);
                }
                break;
            case 10:
                this.fragment.toast(R.string.verification_code_error);
                break;
            case 12:
                this.fragment.toast(R.string.user_has_not_register);
                break;
            case 13:
                this.fragment.toast(R.string.password_error);
                break;
            // Codes 12 and 19 show the same message.
            case 19:
                this.fragment.toast(R.string.user_has_not_register);
                break;
            // Other codes pass arg1 to toast unchanged, so senders must put the message there.
            default:
                this.fragment.toast(message.arg1);
                break;
        }
    }
}
