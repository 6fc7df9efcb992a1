package com.brivanix.zapya.view;

/**
 * Starts the out-animation only. Visibility is not changed here.
 */
class SearchViewHideRunnable implements Runnable {
    final DmSearchView searchView;

    SearchViewHideRunnable(DmSearchView dmSearchView) {
        this.searchView = dmSearchView;
    }

    @Override
    public void run() {
        searchView.actionView.startAnimation(searchView.animationOut);
    }
}
