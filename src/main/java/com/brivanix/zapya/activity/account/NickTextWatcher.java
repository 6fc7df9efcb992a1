package com.brivanix.zapya.activity.account;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the typed nickname and marks it as changed.
 */
class NickTextWatcher implements TextWatcher {
    final UserDetailEditActivity activity;

    NickTextWatcher(UserDetailEditActivity activity) {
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
        activity.newNickName = s.toString();
        activity.changedSize.add("nickChanged");
    }
}
