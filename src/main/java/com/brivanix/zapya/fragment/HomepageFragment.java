/*
 * Hosts two swipeable pages, popular albums at index 0 and the user's subscriptions at index 1,
 * switched by two tab images or by swiping. initData refreshes both page layouts and registers a
 * connectivity receiver. The receiver shows the no-network view when the network drops and, on the
 * first broadcast that finds it back, hides that view and tells both layouts. The host activity
 * must implement OnFragmentChangeListener, which is used when a page asks for the download screen.
 */
package com.brivanix.zapya.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.NetworkUtil;
import com.brivanix.zapya.R;
import com.brivanix.zapya.base.DmBaseFragment;
import com.brivanix.zapya.util.NetworkFragmentListener;
import com.brivanix.zapya.view.MySubscriptionLayout;
import com.brivanix.zapya.view.PopularAlbumLayout;

import java.util.ArrayList;

public class HomepageFragment extends DmBaseFragment implements View.OnClickListener, NetworkFragmentListener {

	private LinearLayout noWebView;
	private MySubscriptionLayout mySubscriptionLayout;
	private PopularAlbumLayout popularAlbumLayout;
	/**
	 * Page views in pager order; instantiateItem indexes this list by position.
	 */
	private ArrayList<View> listViews = new ArrayList<View>();
	private ViewPager mPager;
	private OnFragmentChangeListener mListener;
	private BroadcastReceiver receiver = new ConnectivityReceiver();
	/**
	 * Last known network state, so reconnect handling runs once per change; the page layouts can
	 * also set it through setNetwork.
	 */
	private boolean isNetworkAvailable;
	ImageView popularTab;
	ImageView subsTab;

	@Override
	protected int setLayoutId() {
		return R.layout.homepage_layout;
	}

	@Override
	protected boolean initView() {

		popularTab = (ImageView) view.findViewById(R.id.homepage_popular);
		popularTab.setOnClickListener(this);
		// The popular tab starts selected to match page 0, the pager's first page.
		popularTab.setSelected(true);
		subsTab = (ImageView) view.findViewById(R.id.homepage_subs);
		subsTab.setOnClickListener(this);
		noWebView = (LinearLayout) view.findViewById(R.id.no_web_view);
		mPager = (ViewPager) view.findViewById(R.id.viewPager);

		popularAlbumLayout = new PopularAlbumLayout(getActivity(), this);
		mySubscriptionLayout = new MySubscriptionLayout(getActivity(), this);

		listViews.add(popularAlbumLayout);
		listViews.add(mySubscriptionLayout);
		HomePagerAdapter adapter = new HomePagerAdapter();
		mPager.setAdapter(adapter);
		mPager.setOnPageChangeListener(new HomepagePageChangeListener(this));

		return true;
	}

	@Override
	protected void initData() {

		popularAlbumLayout.onRefresh();
		mySubscriptionLayout.onRefresh();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered here and unregistered in onDetach.
		getActivity().registerReceiver(receiver, intentFilter);
		// Starting at false makes the first broadcast that finds a network run the reconnect
		// handling.
		isNetworkAvailable = false;

		// An extra_page argument set to true opens the fragment on the subscriptions page.
		if (getArguments() != null && getArguments().getBoolean("extra_page")) {
			mPager.setCurrentItem(1);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Subscriptions are loaded again on resume only while GlobalState is not ready and that
		// list is still empty.
		if (!GlobalState.isReady() && mySubscriptionLayout.mAdapter.getCount() == 0) {
			mySubscriptionLayout.onRefresh();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that lacks the interface fails at attach time with a ClassCastException naming
		// the activity.
		try {
			mListener = (OnFragmentChangeListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + "must implement OnFragmentChangeListener");
		}
	}

	@Override
	public void onDetach() {
		getActivity().unregisterReceiver(receiver);
		super.onDetach();
	}

	public class HomePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Fixed at two pages, matching the two views added to listViews in initView.
			return 2;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the stored view itself rather than building one, so each page is the same
			// object every time it is shown.
			container.addView(listViews.get(position));
			return listViews.get(position);

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homepage_popular:
			mPager.setCurrentItem(0);
			break;
		case R.id.homepage_subs:
			mPager.setCurrentItem(1);
			break;
		}

	}

	class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (NetworkUtil.isNetworkAvailable()) {
					// Only a change from unavailable to available refreshes the layouts; repeated
					// available broadcasts do nothing.
					if (!isNetworkAvailable) {
						noWebView.setVisibility(View.GONE);
						popularAlbumLayout.onChangeNetworkAvailable();
						mySubscriptionLayout.onChangeNetworkAvailable();
						isNetworkAvailable = true;
					}
				} else {
					// Each loss shows the no-network view and resets the flag so the next
					// reconnect is handled.
					noWebView.setVisibility(View.VISIBLE);
					isNetworkAvailable = false;
				}
			}
		}
	}

	public interface OnFragmentChangeListener {
		public void changeFragment(int index);
	}

	@Override
	public void goToDownloadFragment() {
		mListener.changeFragment(2);
	}

	@Override
	public void setNetwork(boolean isNetwork) {
		isNetworkAvailable = isNetwork;
	}

	public void goToSubs() {
		mPager.setCurrentItem(1);
	}
}
