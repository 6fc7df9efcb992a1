package com.brivanix.zapya.view;

import android.view.View;

import com.brivanix.zapya.util.AnimationHelper;

/**
 * ActionView隐藏处理.
 */
class SearchViewHideListener implements AnimationHelper.AnimationEndListener {
    /**
     * Hides the action view once the out-animation ends.
     */
    final DmSearchView searchView;

    SearchViewHideListener(DmSearchView dmSearchView) {
        this.searchView = dmSearchView;
    }

    @Override
    public void onAnimationEnd() {
        // Set to GONE only after the animation, so the view stays visible while it animates.
        searchView.actionView.setVisibility(View.GONE);
    }
}
