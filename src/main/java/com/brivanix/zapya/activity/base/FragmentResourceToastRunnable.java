package com.brivanix.zapya.activity.base;

import com.brivanix.zapya.component.ToastUtil;

/**
 * Shows the string resource as a toast of the fragment; posted to the UI thread by DmBaseFragment.toast.
 */
class FragmentResourceToastRunnable implements Runnable {

	final DmBaseFragment fragment;
	final int id;

	FragmentResourceToastRunnable(DmBaseFragment fragment, int id) {
		this.fragment = fragment;
		this.id = id;
	}

	@Override
	public void run() {
		// The application context shows it, so the fragment may have lost its activity meanwhile.
		ToastUtil.show(id);
	}
}
