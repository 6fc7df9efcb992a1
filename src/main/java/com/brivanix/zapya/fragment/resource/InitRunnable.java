package com.brivanix.zapya.fragment.resource;

/**
 * Runs the pager's setup once the fragment's activity is ready; a fragment already gone is left
 * alone.
 */
class InitRunnable implements Runnable {
	private final ResourcesFragment fragment;

	InitRunnable(ResourcesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.isAdded() && fragment.getView() != null) {
			fragment.init();
		}
	}
}
