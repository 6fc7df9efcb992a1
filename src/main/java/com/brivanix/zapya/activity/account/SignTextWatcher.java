package com.brivanix.zapya.activity.account;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the typed signature and marks it as changed.
 */
class SignTextWatcher implements TextWatcher {
    final UserDetailEditActivity activity;

    SignTextWatcher(UserDetailEditActivity activity) {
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
        activity.newSign = s.toString();
        activity.changedSize.add("signChanged");
    }
}
