package com.brivanix.zapya.activity.base;

import com.brivanix.zapya.component.ToastUtil;

/**
 * Shows the string resource as a toast of the activity; posted to the UI thread by DmBaseFragmentActivity.toast.
 */
class FragmentActivityResourceToastRunnable implements Runnable {

	final DmBaseFragmentActivity activity;
	final int id;

	FragmentActivityResourceToastRunnable(DmBaseFragmentActivity activity, int id) {
		this.activity = activity;
		this.id = id;
	}

	@Override
	public void run() {
		ToastUtil.show(activity, id);
	}
}
