/*
 * Starts loading the next page of album cards when the list asks for more.
 */
package com.brivanix.zapya.activity;

import com.brivanix.library.account.AlbumCardApi;
import com.brivanix.zapya.R;
import com.brivanix.zapya.view.PinnedHeaderRefreshListView;

class AlbumLoadMoreListener implements    PinnedHeaderRefreshListView.OnLoadMoreListener{
    final AlbumDetailActivity activity;

    AlbumLoadMoreListener(AlbumDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadMore() {
        // Blocks a second request while one is in flight. AlbumCardsCallback clears isLoadMore
        // when a page arrives.
        if (activity.isLoadMore) {
            return;
        }
        // With no more data a toast is shown instead, unless isOnNewIntent is set, which still
        // lets the request go out.
        if (activity.noMoreData && activity.isOnNewIntent == false) {
            activity.toast(R.string.pull_to_load_more_no_more);
            return;
        }
        activity.isLoadMore = true;
        // The offset is re-read from the adapter count so the request starts right after the last
        // card shown.
        activity.mOffset = activity.mAdapter.getCount();
        AlbumCardApi.getInstance().getAlbumCards(activity.mAlbum.id, activity.mOffset, activity.mLimit, activity.refreshResultListener);

    }

}
