package com.brivanix.zapya.view;

import android.view.View;

/**
 * Shows the action view with its in-animation.
 */
class SearchViewShowRunnable implements Runnable {
    final DmSearchView searchView;

    SearchViewShowRunnable(DmSearchView dmSearchView) {

        this.searchView = dmSearchView;
    }

    @Override
    public void run() {
        // Made visible first, or the animation would play on a hidden view.
        searchView.actionView.setVisibility(View.VISIBLE);
        searchView.actionView.startAnimation(searchView.animationIn);
    }
}
