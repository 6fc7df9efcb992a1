package com.brivanix.zapya.activity.base;

import com.brivanix.zapya.component.ToastUtil;

/**
 * Shows the text as a toast of the fragment; posted to the UI thread by DmBaseFragment.toast.
 */
class FragmentTextToastRunnable implements Runnable {

	final DmBaseFragment fragment;
	final String text;

	FragmentTextToastRunnable(DmBaseFragment fragment, String text) {
		this.fragment = fragment;
		this.text = text;
	}

	@Override
	public void run() {
		// The application context shows it, so the fragment may have lost its activity meanwhile.
		ToastUtil.show(text);
	}
}
