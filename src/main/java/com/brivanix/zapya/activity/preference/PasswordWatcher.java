package com.brivanix.zapya.activity.preference;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the password invalid while it holds a character outside ASCII, such as a Chinese one.
 */
class PasswordWatcher implements TextWatcher {
  final DmSetPassActivity activity;

  PasswordWatcher(DmSetPassActivity activity) {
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
    boolean invalid = false;
    for (int i = 0; i < s.length(); i++) {
      if (s.charAt(i) > 0x7f) {
        invalid = true;
        break;
      }
    }
    activity.passInvalid = invalid;
  }
}
