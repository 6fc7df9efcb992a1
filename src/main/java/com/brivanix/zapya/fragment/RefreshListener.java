package com.brivanix.zapya.fragment;

import com.brivanix.zapya.view.PinnedHeaderRefreshListView;

/**
 * Pulling the list down loads both lists again.
 */
class RefreshListener implements PinnedHeaderRefreshListView.OnRefreshListener {
    final DanaFragment fragment;

    RefreshListener(DanaFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.load();
    }
}
