/*
 * Enables or disables the account fragment's button on each text change. Only onTextChanged does
 * anything, so setButtonEnable runs once per edit.
 */
package com.brivanix.zapya.fragment;

import android.text.Editable;
import android.text.TextWatcher;

class AccountWatcher implements TextWatcher {

    final AccountFragment fragment;

    AccountWatcher(AccountFragment f) {
        fragment = f;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The fragment decides the enabled state itself; the CharSequence and offsets passed in
        // are ignored.
        fragment.setButtonEnable();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
