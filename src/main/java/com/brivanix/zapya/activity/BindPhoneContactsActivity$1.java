package com.brivanix.zapya.activity;

import android.widget.CompoundButton;

class BindPhoneContactsActivity$1 implements CompoundButton.OnCheckedChangeListener {
	final BindPhoneContactsActivity activity;

	BindPhoneContactsActivity$1(BindPhoneContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// The code request, next and ok all follow the agreement box: unchecked disables all
		// three, checked enables them again.
		if (!isChecked) {
			activity.mGetVerify.setEnabled(false);
			activity.mNext.setEnabled(false);
			activity.okView.setEnabled(false);
		} else {
			activity.mGetVerify.setEnabled(true);
			activity.mNext.setEnabled(true);
			activity.okView.setEnabled(true);
		}
	}
}
