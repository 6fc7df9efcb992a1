package com.brivanix.zapya.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A changed nickname counts as a change of the profile; saving becomes possible once something
 * changed and while the nickname is not empty.
 */
class NickNameWatcher2 implements TextWatcher {
	private final UserProfileEditActivity activity;

	NickNameWatcher2(UserProfileEditActivity activity) {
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
		String old = activity.profile == null ? null : activity.profile.getNickName();
		if (old == null || !old.equals(s.toString())) {
			activity.isChanged.add("nickNameChanged");
		}
		activity.doneBtn.setEnabled(!activity.isChanged.isEmpty() && s.toString().trim().length() > 0);
	}
}
