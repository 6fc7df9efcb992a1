package com.brivanix.zapya.activity.base;

import com.brivanix.zapya.component.ToastUtil;

/**
 * Shows the text as a toast of the activity; posted to the UI thread by DmBaseFragmentActivity.toast.
 */
class FragmentActivityTextToastRunnable implements Runnable {

	final DmBaseFragmentActivity activity;
	final String text;

	FragmentActivityTextToastRunnable(DmBaseFragmentActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void run() {
		ToastUtil.show(activity, text);
	}
}
