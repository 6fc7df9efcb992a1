/*
 * After a batch delete of recommended cards finishes, refreshes the adapter, hides the bottom bar,
 * refreshes the profile, and shows the empty layout when no cards remain.
 */
package com.brivanix.zapya.view;

import android.view.View;

import com.brivanix.zapya.callback.CompletionListener;

class RecommendDeleteCallback implements CompletionListener {

    final ProfilePagerView view;

    RecommendDeleteCallback(ProfilePagerView view) {
        this.view = view;
    }

    @Override
    public void onDone() {
        view.mRecommendAdapter.refreshAfterDelete();

        view.mBottomDialogtListener.onHideBottomBar();
        view.refreshProfile(1);

        if (view.mRecommendAdapter.getDataCount() == 0) {
            view.myRecommendEmptyLayout.setVisibility(View.VISIBLE);
        }
    }
}
