package com.brivanix.zapya.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The share can be committed only while it has a name.
 */
class ShareTextWatcher implements TextWatcher {
    final EditShareItemActivity activity;

    ShareTextWatcher(EditShareItemActivity activity) {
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
        activity.sure.setEnabled(activity.shareName.getText().toString().trim().length() > 0);
    }
}
