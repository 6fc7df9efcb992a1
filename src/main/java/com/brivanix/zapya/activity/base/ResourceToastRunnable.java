package com.brivanix.zapya.activity.base;

import com.brivanix.zapya.component.ToastUtil;

/**
 * Shows the string resource as a toast of the activity; posted to the UI thread by DmBaseActivity.toast.
 */
class ResourceToastRunnable implements Runnable {

	final DmBaseActivity activity;
	final int id;

	ResourceToastRunnable(DmBaseActivity activity, int id) {
		this.activity = activity;
		this.id = id;
	}

	@Override
	public void run() {
		ToastUtil.show(activity, id);
	}
}
