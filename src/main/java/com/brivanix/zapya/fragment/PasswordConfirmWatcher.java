/*
 * Text watcher that asks the password fragment to re-evaluate its create-password button after
 * every text change. Only onTextChanged acts; the before-change and after-change callbacks are
 * empty.
 */
package com.brivanix.zapya.fragment;

import android.text.Editable;
import android.text.TextWatcher;

final class PasswordConfirmWatcher implements TextWatcher {

    PasswordConfirmWatcher(PasswordFragment fragment) {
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
