package com.brivanix.zapya.fragment.resource;

/**
 * After setup, the page the pager opened on is told that it is shown.
 */
class DelayedInitRunnable implements Runnable {
	private final ResourcesFragment fragment;

	DelayedInitRunnable(ResourcesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.isAdded() && fragment.mPager != null) {
			PageChangeListener.select(fragment, fragment.mPager.getCurrentItem());
		}
	}
}
