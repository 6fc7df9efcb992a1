/*
 * Moves the pull-to-refresh header to state 3, stamps the last-updated label with the new-time
 * text plus getDateString, and redraws the header for that state.
 */
package com.brivanix.zapya.view;

import com.brivanix.zapya.R;

class PinnedHeaderUpdateTimeTask implements Runnable {

    final PinnedHeaderRefreshListView view;

    PinnedHeaderUpdateTimeTask(PinnedHeaderRefreshListView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.pullRefreshViewState = 3;
        view.lastUpdatedTextView.setText(view.getContext().getResources().getString(R.string.pull_to_refresh_new_time)
                + view.getDateString());
        view.changeRefreshViewByState();
    }
}
