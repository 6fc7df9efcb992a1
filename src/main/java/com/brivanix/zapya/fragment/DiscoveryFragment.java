/*
 * Shows a three-page ViewPager with tab buttons and a PageIndicator that stay in step.
 * onViewCreated finds the pager, the indicator and the clickable views. onActivityCreated then
 * builds the adapter on the child fragment manager and attaches it, so it needs mPager from
 * onViewCreated, which runs first. A swipe moves the indicator through onPageSelected, and a tab
 * click moves both the indicator and the pager. The search button opens InviteFriendsNewActivity.
 */
package com.brivanix.zapya.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.InviteFriendsNewActivity;
import com.brivanix.zapya.ui.PageIndicator;

public class DiscoveryFragment extends Fragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private FragmentPagerAdapter mAdapter;
	private FragmentManager fm;

	private ViewPager mPager;
	private PageIndicator mPageIndicator;

	private DanaFragment danaFragment;

	private SearchView mSearchView;

	private String[] mQueryFilter = new String[3];

	public DiscoveryFragment() {
	}

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.discovery_fragment, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The child manager ties the pages to this fragment's lifecycle instead of the activity's.
		fm = getChildFragmentManager();

		mAdapter = new DiscoveryPagerAdapter(fm);

		danaFragment = new DanaFragment();


		// With only three pages, a limit of 3 keeps every page attached while it is off screen.
		mPager.setOffscreenPageLimit(3);
		mPager.setAdapter(mAdapter);
		// The adapter must be set before paging events can reach onPageSelected.
		mPager.setOnPageChangeListener(this);

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View v, Bundle onSavedInstance) {
		mPager = (ViewPager) v.findViewById(R.id.pager);
		mPageIndicator = (PageIndicator) v.findViewById(R.id.indicator);

		v.findViewById(R.id.tab1).setOnClickListener(this);
		v.findViewById(R.id.tab2).setOnClickListener(this);
		v.findViewById(R.id.tab3).setOnClickListener(this);
		v.findViewById(R.id.search_btn).setOnClickListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the indicator in step when the user swipes rather than taps a tab.
		mPageIndicator.moveTab(position);
	}

	/**
	 * Position 1 returns the one danaFragment built in onActivityCreated, while positions 0 and 2
	 * each get a new DiscoveryHotFragment; FragmentPagerAdapter calls getItem only when no
	 * fragment is stored yet for that position.
	 */
	private final class DiscoveryPagerAdapter extends FragmentPagerAdapter {
		public DiscoveryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final Fragment getItem(int position) {
			if (position == 1) {
				return danaFragment;
			}
			return new DiscoveryHotFragment();
		}

		@Override
		public final int getCount() {
			return 3;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1:
		case R.id.tab2:
		case R.id.tab3:
			// For example, tab2 maps to index 1, so the indicator and the pager both move to page
			// 1.
			mPageIndicator.moveTab((getIndex(v.getId()) + 0));
			mPager.setCurrentItem(getIndex(v.getId()) + 0);
			break;
		case R.id.search_btn:
			startActivity(new Intent(getActivity(), InviteFriendsNewActivity.class));
			break;
		}
	}

	/**
	 * Any id other than the three tabs maps to page 0.
	 */
	private int getIndex(int id) {
		switch (id) {
		case R.id.tab1:
			return 0;
		case R.id.tab2:
			return 1;
		case R.id.tab3:
			return 2;
		}
		return 0;
	}

}
