package com.brivanix.zapya.activity.base;

import com.brivanix.zapya.component.ToastUtil;

/**
 * Shows the text as a toast of the activity; posted to the UI thread by DmBaseActivity.toast.
 */
class TextToastRunnable implements Runnable {

	final DmBaseActivity activity;
	final String text;

	TextToastRunnable(DmBaseActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void run() {
		ToastUtil.show(activity, text);
	}
}
