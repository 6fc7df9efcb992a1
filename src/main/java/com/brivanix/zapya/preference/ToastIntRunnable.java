/*
 * Holds one int and, when run, passes it to ToastUtil.showToast, so a caller can post a toast as a
 * Runnable to run later.
 */
package com.brivanix.zapya.preference;

import android.os.Build;

import com.brivanix.zapya.component.ToastUtil;

class ToastIntRunnable implements Runnable {

	final DmBasePreferenceActivity activity;
	final int value;

	ToastIntRunnable(DmBasePreferenceActivity activity, int value) {
		this.activity = activity;
		this.value = value;
	}

	@Override
	public void run() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ToastUtil.showToast(value);
		} else {
			ToastUtil.showToast(value);
		}

	}

}
