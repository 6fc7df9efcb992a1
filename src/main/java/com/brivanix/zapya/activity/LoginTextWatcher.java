/*
 * Text watcher that makes the login activity recheck whether its login button should be enabled on
 * every text change; the before and after callbacks do nothing.
 */
package com.brivanix.zapya.activity;

import android.text.Editable;
import android.text.TextWatcher;

class LoginTextWatcher implements TextWatcher {
    final LoginActivity activity;
    LoginTextWatcher(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.activity.setLoginButtonEnable();
    }
}
