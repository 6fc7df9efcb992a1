package com.brivanix.zapya.activity.base;

import com.brivanix.zapya.component.ToastUtil;

/**
 * Shows the string resource as a toast of the activity; posted to the UI thread by DmBasePrefenceActivity.toast.
 */
class PreferenceResourceToastRunnable implements Runnable {

	final DmBasePrefenceActivity activity;
	final int id;

	PreferenceResourceToastRunnable(DmBasePrefenceActivity activity, int id) {
		this.activity = activity;
		this.id = id;
	}

	@Override
	public void run() {
		ToastUtil.show(activity, id);
	}
}
