/*
 * Enables the verify layout once the code field holds at least four characters and disables it
 * below that, checking again on every text change.
 */
package com.brivanix.zapya.fragment;

import android.text.Editable;
import android.text.TextWatcher;

class VerifyCodeWatcher implements TextWatcher {
    final VerifyFragment fragment;

    VerifyCodeWatcher(VerifyFragment verifyFragment) {
        this.fragment=verifyFragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // For example, typing a fourth character enables the layout, and deleting back to three
        // disables it again.
        if (s.length() >= 4) {
            this.fragment.setLayoutEnable(this.fragment.verifyLayout, true);
        } else {
            this.fragment.setLayoutEnable(this.fragment.verifyLayout, false);
        }
    }
}
