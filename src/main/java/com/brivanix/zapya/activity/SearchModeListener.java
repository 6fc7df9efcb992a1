/*
 * Switches the recommend screen into search mode when the search box is clicked. The search
 * fragment is created once and wired to the search view's edit text, clear icon and button. The
 * first click adds it to fragment_container and later clicks reshow it if hidden; both paths hide
 * the recommend fragment, put the search view in search mode and log an analytics event.
 */
package com.brivanix.zapya.activity;

import android.support.v4.app.FragmentTransaction;

import com.brivanix.zapya.R;
import com.brivanix.zapya.callback.SearchClickListener;
import com.brivanix.zapya.fragment.SearchFragment;
import com.umeng.analytics.MobclickAgent;

class SearchModeListener implements SearchClickListener {
    final RecommendActivity activity;
    SearchModeListener(RecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSearchClick() {
        FragmentTransaction ft = this.activity.mFragmentManager.beginTransaction();
        if (this.activity.mSearchFragment == null) {
            this.activity.mSearchFragment = new SearchFragment();
            this.activity.mSearchFragment.setSearchEditText(this.activity.searchView.getSearchEditText());
            this.activity.mSearchFragment.setCleanImageView(this.activity.searchView.getCleanImageView());
            this.activity.mSearchFragment.setSearchButton(this.activity.searchView.getSearchButton());
            ft.hide(this.activity.mRecommendFragment);
            ft.add(R.id.fragment_container, this.activity.mSearchFragment);
            this.activity.searchView.changeToSearchMode();
            MobclickAgent.onEvent(this.activity, "clickSearchEdit");
        } else if (!this.activity.mSearchFragment.isVisible()) {
            ft.hide(this.activity.mRecommendFragment);
            ft.show(this.activity.mSearchFragment);
            this.activity.searchView.changeToSearchMode();
            MobclickAgent.onEvent(this.activity, "clickSearchEdit");
        } else {
            // The search fragment is already visible, so nothing changes and the begun transaction
            // is never committed.
            return;
        }
        // commitAllowingStateLoss lets the switch go through even after the activity's state was
        // saved, at the cost of the change possibly not being restored.
        ft.commitAllowingStateLoss();
    }
}
