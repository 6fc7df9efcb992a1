/*
 * Holds one string and, when run, passes it to ToastUtil.showToast, so a caller can post a text
 * toast as a Runnable to run later.
 */
package com.brivanix.zapya.preference;

import android.os.Build;

import com.brivanix.zapya.component.ToastUtil;

class ToastStringRunnable implements Runnable {

	final DmBasePreferenceActivity activity;
	final String text;

	ToastStringRunnable(DmBasePreferenceActivity activity, String text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void run() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ToastUtil.showToast(text);
		} else {
			ToastUtil.showToast(text);
		}

	}

}
