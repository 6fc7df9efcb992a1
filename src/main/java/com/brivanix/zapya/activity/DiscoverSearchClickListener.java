/*
 * Switches the discover screen into search mode when the search box is clicked, by hiding the
 * discover fragment and showing a search fragment in the shared container. The search fragment is
 * created on the first click, wired to the search view's edit text, clear icon and search button,
 * and reused after that. Each switch is logged as an analytics event.
 */
package com.brivanix.zapya.activity;

import android.support.v4.app.FragmentTransaction;

import com.brivanix.zapya.R;
import com.brivanix.zapya.fragment.SearchFragment;
import com.brivanix.zapya.callback.SearchClickListener;
import com.umeng.analytics.MobclickAgent;

class DiscoverSearchClickListener implements SearchClickListener {
    final DiscoverActivity activity;

    DiscoverSearchClickListener(DiscoverActivity discoveractivity) {
        activity = discoveractivity;
    }

    @Override
    public void onSearchClick() {
        FragmentTransaction fragmenttransaction = activity.mFragmentManager.beginTransaction();
        if (activity.mSearchFragment == null) {
            activity.mSearchFragment = new SearchFragment();
            activity.mSearchFragment.setSearchEditText(activity.searchView.getSearchEditText());
            activity.mSearchFragment.setCleanImageView(activity.searchView.getCleanImageView());
            activity.mSearchFragment.setSearchButton(activity.searchView.getSearchButton());
            fragmenttransaction.hide(activity.mDiscoverFragment);
            fragmenttransaction.add(R.id.fragment_container, activity.mSearchFragment, "search");
            activity.searchView.changeToSearchMode();
            MobclickAgent.onEvent(activity, "clickSearchEdit");
        } else {
            if (activity.mSearchFragment.isVisible()) {
                // The search fragment is already showing, so nothing is hidden, shown or logged,
                // and the empty transaction is never committed.
                return;
            }
            fragmenttransaction.hide(activity.mDiscoverFragment);
            fragmenttransaction.show(activity.mSearchFragment);
            activity.searchView.changeToSearchMode();
            MobclickAgent.onEvent(activity, "clickSearchEdit");
        }
        // Allowing state loss lets the switch commit even after the activity has saved its state.
        fragmenttransaction.commitAllowingStateLoss();
    }
}
