package com.brivanix.zapya.fragment.resource;

/**
 * Acts on the latest hidden state: a hidden pager frees its thumbnails, a shown one redraws its
 * page titles with the current counts.
 */
class HiddenRunnable implements Runnable {
	private final ResourcesFragment fragment;

	HiddenRunnable(ResourcesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (!fragment.isAdded() || fragment.mAdapter == null) {
			return;
		}
		if (fragment.mIsHidden) {
			fragment.maAsyncImageLoader.clearCache();
		} else {
			fragment.refreshCount();
		}
	}
}
