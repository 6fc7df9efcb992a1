package com.brivanix.zapya.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Lets the profile be saved only while the nickname has 1 to 12 characters.
 */
class NickNameWatcher implements TextWatcher {
	private final UserProfileBaseActivity activity;

	NickNameWatcher(UserProfileBaseActivity activity) {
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
		boolean valid = s.length() > 0 && s.length() <= 12;
		activity.ok.setEnabled(valid);
		activity.complete.setEnabled(valid);
	}
}
