/*
 * Serves the album download list's load-more request by fetching the next page of album cards. It
 * uses the activity's shared isLoadMore and noMoreData flags to avoid overlapping or pointless
 * requests, and the result goes to the activity's loadMoreResultListener.
 */
package com.brivanix.zapya.activity;

import com.brivanix.zapya.R;
import com.brivanix.zapya.view.PinnedHeaderRefreshListView;
import com.brivanix.library.account.AlbumCardApi;

class AlbumDownloadLoadMoreListener implements
        PinnedHeaderRefreshListView.OnLoadMoreListener {
    final AlbumDownloadActivity activity;

    AlbumDownloadLoadMoreListener(AlbumDownloadActivity albumdownloadactivity) {
        activity = albumdownloadactivity;
    }

    @Override
    public void onLoadMore() {
        if (!activity.isLoadMore) {
            if (activity.noMoreData) {
                activity.listView.setLoadMoreEnable(false);
                activity.toast(R.string.pull_to_load_more_no_more);
            } else {
                activity.isLoadMore = true;
                // The next page starts right after the rows already shown; for example, 20 loaded
                // rows give offset 20.
                activity.offset = activity.adapter.getCount();
                AlbumCardApi.getInstance().getAlbumCards(activity.albumId, activity.offset, activity.limit,
                        activity.loadMoreResultListener);
            }
        }
    }
}
