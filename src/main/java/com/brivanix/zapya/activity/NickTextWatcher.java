package com.brivanix.zapya.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * The clear button shows only while there is a nickname to clear.
 */
class NickTextWatcher implements TextWatcher {
    final UserNickEditActivity activity;

    NickTextWatcher(UserNickEditActivity activity) {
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
        activity.mDelView.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
