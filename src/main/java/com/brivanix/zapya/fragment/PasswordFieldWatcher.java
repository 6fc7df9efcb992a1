/*
 * On every text change of the field it watches, this makes the password fragment recompute whether
 * the create-password button is enabled. It does nothing before or after the change.
 */
package com.brivanix.zapya.fragment;

import android.text.Editable;
import android.text.TextWatcher;

final class PasswordFieldWatcher implements TextWatcher {

    PasswordFieldWatcher(PasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        fragment.setCreatePasswordButtonEnable();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    final PasswordFragment fragment;
}
