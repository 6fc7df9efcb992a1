package com.brivanix.zapya.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.brivanix.zapya.R;

/**
 * Keeps the signature within maxNum characters and shows how many are left.
 */
class SignTextWatcher implements TextWatcher {
    final UserSignEditActivity activity;

    SignTextWatcher(UserSignEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.temp = s;
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.startSlection = activity.signEdit.getSelectionStart();
        activity.endSlection = activity.signEdit.getSelectionEnd();
        if (s.length() > activity.maxNum) {
            s.delete(activity.maxNum, s.length());
        }
        activity.signSize.setText(String.format(
                activity.getResources().getString(R.string.user_edit_sign_size),
                activity.maxNum - s.length()));
    }
}
