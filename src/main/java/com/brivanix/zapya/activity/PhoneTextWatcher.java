package com.brivanix.zapya.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Allows asking for a code only while the field holds a valid mobile number and the agreement is
 * ticked; codeflag records whether the number is valid.
 */
class PhoneTextWatcher implements TextWatcher {
    final RegistBySmsActivity activity;

    PhoneTextWatcher(RegistBySmsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.codeflag = RegistBySmsActivity.isMobileNO(s.toString().trim());
        activity.get_verification_code.setEnabled(activity.codeflag && activity.agree.isChecked());
    }
}
