package com.brivanix.zapya.activity.base;

import com.brivanix.zapya.component.ToastUtil;

/**
 * Shows the text as a toast of the activity; posted to the UI thread by DmBasePrefenceActivity.toast.
 */
class PreferenceTextToastRunnable implements Runnable {

	final DmBasePrefenceActivity activity;
	final String text;

	PreferenceTextToastRunnable(DmBasePrefenceActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void run() {
		ToastUtil.show(activity, text);
	}
}
