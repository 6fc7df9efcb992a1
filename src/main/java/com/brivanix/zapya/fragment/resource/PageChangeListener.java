package com.brivanix.zapya.fragment.resource;

import android.support.v4.view.ViewPager;

/**
 * Tells the page that became current that it is shown.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
	private final ResourcesFragment fragment;

	PageChangeListener(ResourcesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageSelected(int position) {
		select(fragment, position);
	}

	/**
	 * The page at position, as the pager holds it, is told that it is shown.
	 */
	static void select(ResourcesFragment fragment, int position) {
		if (fragment.mAdapter != null) {
			((ResourceBaseFragment) fragment.mAdapter.instantiateItem(fragment.mPager, position))
					.onPageSelected();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
