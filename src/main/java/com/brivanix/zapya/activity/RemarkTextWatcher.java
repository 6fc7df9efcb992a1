package com.brivanix.zapya.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Saving is possible only with a remark typed.
 */
class RemarkTextWatcher implements TextWatcher {
    final UserRemarkEditActivity activity;

    RemarkTextWatcher(UserRemarkEditActivity activity) {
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
        activity.mSaveView.setEnabled(s.toString().trim().length() > 0);
    }
}
