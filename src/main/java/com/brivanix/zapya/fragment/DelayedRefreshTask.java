package com.brivanix.zapya.fragment;

/**
 * The signed-in user's own feed list is fetched a moment after the profile reload has started,
 * and lands in the list through the refresh listener.
 */
class DelayedRefreshTask implements Runnable {
    final ProfileAndFeedFragment fragment;

    DelayedRefreshTask(ProfileAndFeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isAdded()) {
            fragment.getDataFromServer(fragment.refreshListener, true);
        }
    }
}
