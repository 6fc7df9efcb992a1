/*
 * Hosts one child fragment in R.id.container under the tag "fragment": a LoginGuideFragment with
 * visitor-mode text when GlobalState.isReady() is true, otherwise an AttentionFragment. update
 * swaps the child, refresh forwards a refresh with indicator to it, and onActivityResult passes
 * results down to it. The add-friend and add-feed buttons make the same GlobalState check and show
 * a visitor tip in the ready case. Two comparators for ordering user lists live here as nested
 * classes.
 */
package com.brivanix.zapya.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.user.DmWlanUser;
import com.brivanix.library.user.UserInfo;
import com.brivanix.zapya.R;
import com.brivanix.zapya.activity.InviteFriendsNewActivity;
import com.brivanix.zapya.activity.base.DmBaseFragment;
import com.brivanix.zapya.util.CommonUtils;

import java.util.Comparator;

public class HomeFragment extends DmBaseFragment implements OnClickListener {
	View addFriendView;
	View addFeedView;
	/**
	 * Set in onViewCreated; update and onActivityResult use it, so they rely on the view having
	 * been created.
	 */
	FragmentManager fm;
	/**
	 * The child last added by update; refresh only acts when it is an AttentionFragment.
	 */
	private Fragment fragment;
	private Context context;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		return View.inflate(getActivity(), R.layout.home_fragment_layout,
				null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		addFriendView = view.findViewById(R.id.addFriend);
		addFriendView.setOnClickListener(this);
		addFeedView = view.findViewById(R.id.addFeed);
		addFeedView.setOnClickListener(this);
		fm = getChildFragmentManager();
		update();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DebugLog.log("homeFragment: onActivityCreated");
	}

	/**
	 * Does nothing until the fragment is attached. Removes any previous child and adds the one for
	 * the current state in a single transaction, so calling it again after the state changes
	 * replaces the child.
	 */
	public void update() {
		if (isAdded()) {
			FragmentTransaction ft = fm.beginTransaction();
			fragment = fm.findFragmentByTag("fragment");
			if (fragment != null) {
				ft.remove(fragment);
			}
			if (GlobalState.isReady()) {
				fragment = new LoginGuideFragment();
				Bundle bundle = new Bundle();
				bundle.putBoolean("hideStroll", true);
				bundle.putString("title", "\n" + getString(R.string.visitor_mode_title));
				bundle.putString("subTitle", getString(R.string.visitor_mode_subtitle));

				fragment.setArguments(bundle);
			} else {
				fragment = new AttentionFragment();
			}
			ft.add(R.id.container, fragment, "fragment");
			// Commits even if the host state has already been saved; the swap is then missing from
			// that saved state.
			ft.commitAllowingStateLoss();
		}

	}

	public void refresh() {
		if (fragment instanceof AttentionFragment) {
			((AttentionFragment) fragment).outRefresh(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addFriend:
			if (GlobalState.isReady()) {
				CommonUtils.showVisitorTip(getActivity());
			} else {
				Intent intent = new Intent(getActivity(), InviteFriendsNewActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.addFeed:
			if (GlobalState.isReady()) {
				CommonUtils.showVisitorTip(getActivity());
			} else {
				CommonUtils.openAddFeed(getActivity());
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Looks the child up by tag instead of using the field, then forwards the result before
		// the default handling.
		Fragment frag = fm.findFragmentByTag("fragment");
		if (frag != null) {
			frag.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Orders found hotspots by signal level, strongest first.
	 */
	public static class UserInfoComparator implements Comparator<UserInfo> {
		@Override
		public int compare(UserInfo lhs, UserInfo rhs) {
			// Subtracting lhs from rhs puts higher levels first: lhs.level 5 and rhs.level 8
			// return 3, so lhs sorts after rhs.
			return rhs.level - lhs.level;
		}
	}

	/**
	 * Orders the users of the Wi-Fi group by the order they joined it.
	 */
	public static class WlanUserComparator implements Comparator<DmWlanUser> {
		@Override
		public int compare(DmWlanUser lhs, DmWlanUser rhs) {
			// Uses comparisons instead of subtraction, so sequences far apart cannot overflow the
			// result.
			return lhs.sequence < rhs.sequence ? -1 : (lhs.sequence == rhs.sequence ? 0 : 1);
		}
	}

}
