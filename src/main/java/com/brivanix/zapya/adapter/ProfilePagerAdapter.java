/*
 * Feeds a fixed set of prebuilt ProfilePagerView pages to a ViewPager, which attaches each page
 * when asked and detaches it again when it is destroyed.
 */
package com.brivanix.zapya.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.brivanix.zapya.view.ProfilePagerView;

import java.util.ArrayList;
import java.util.List;

public class ProfilePagerAdapter extends PagerAdapter {
	private ArrayList<ProfilePagerView> pages = new ArrayList<ProfilePagerView>();
	
	public ProfilePagerAdapter(List<ProfilePagerView> pages)
	{
		// The references are copied into this adapter's own list, so later changes to the caller's
		// list do not change the pages.
		this.pages.addAll(pages);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position));
		// The page view itself serves as the key object, which is why isViewFromObject can compare
		// by identity.
		return pages.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}
