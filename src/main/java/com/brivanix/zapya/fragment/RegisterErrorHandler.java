/*
 * Maps result codes from the register and password-retrieval flows to toasts on the fragment. Each
 * known code in message.what picks a fixed string. Any other code toasts whatever resource id
 * arrives in message.arg1, so senders of other codes must put a string resource id there.
 */
package com.brivanix.zapya.fragment;

import android.os.Handler;
import android.os.Message;

import com.brivanix.zapya.R;

class RegisterErrorHandler extends Handler {
    final BaseRegisterOrRetrieveFragment fragment;

    /**
     * The no-argument Handler constructor binds to the calling thread's Looper, so this must be
     * built on a thread that has one.
     */
    RegisterErrorHandler(BaseRegisterOrRetrieveFragment baseRegisterOrRetrieveFragment) {
        this.fragment=baseRegisterOrRetrieveFragment;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case BaseRegisterOrRetrieveFragment.DATA_VERIFY_FAIL:
                this.fragment.toast(R.string.data_verify_fail);
                break;
            case BaseRegisterOrRetrieveFragment.USER_HAS_EXISTED_OR_NEED_REGISTE:
                // This code gives opposite messages depending on the flow. In forgot-password the
                // user does not exist, and in register the user already exists.
                if (this.fragment.isForgetPassword) {
                    this.fragment.toast(R.string.user_not_exist_register_first);
                } else {
                    this.fragment.toast(R.string.user_has_existed);
                }
                break;
            case BaseRegisterOrRetrieveFragment.VERIFICATION_CODE_ERROR:
                this.fragment.toast(R.string.verification_code_error);
                break;
            case BaseRegisterOrRetrieveFragment.USER_HAS_NOT_EXISTED:
                this.fragment.toast(R.string.user_has_not_register);
                break;
            case BaseRegisterOrRetrieveFragment.PASSWORD_ERROR:
                this.fragment.toast(R.string.password_error);
                break;
            // Both user-not-existed codes show the same message.
            case BaseRegisterOrRetrieveFragment.USER_HAS_NOT_EXISTED_OTHER:
                this.fragment.toast(R.string.user_has_not_register);
                break;
            default:
                // arg1 is passed to the same toast call that takes R.string ids above.
                this.fragment.toast(message.arg1);
                break;
        }
    }
}
