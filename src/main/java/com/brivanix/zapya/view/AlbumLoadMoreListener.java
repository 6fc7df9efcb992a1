/*
 * Answers a pull-up on the album list by requesting the next page of album cards, with results
 * delivered to mRefreshResultListener. No request is made while a load is running, once no more
 * data exists, or when the network check reports an error.
 */
package com.brivanix.zapya.view;

import com.brivanix.library.account.AlbumCardApi;
import com.brivanix.library.account.CardManager;
import com.brivanix.zapya.R;
import com.brivanix.zapya.component.ToastUtil;
import com.brivanix.zapya.util.MediaUtils;

/**
 * 网络上拉加载
 */
class AlbumLoadMoreListener implements PinnedHeaderRefreshListView.OnLoadMoreListener {

    final DialogAlbumList albumList;

    AlbumLoadMoreListener(DialogAlbumList albumList) {
        this.albumList = albumList;
    }

    @Override
    public void onLoadMore() {
        // While mIsLoadMore is true, further pulls are ignored so requests never overlap.
        if (!albumList.mIsLoadMore) {
            if (albumList.mNoMoreData) {
                ToastUtil.showToast(R.string.pull_to_load_more_no_more);
            } else if (MediaUtils.checkNetworkError(albumList.mContext)) {
                // On a network error the spinner is stopped without sending a request, so the list
                // does not stay in its loading state.
                albumList.listView.onLoadMoreComplete();
            } else {
                albumList.mIsLoadMore = true;
                // The offset sent is the number of cards CardManager currently holds, not the
                // adapter's item count.
                albumList.mOffset = CardManager.INSTANCE.getCards().size();
                AlbumCardApi.getInstance().getAlbumCards(albumList.mAlbum.id, albumList.mOffset, albumList.mLimit,
                        albumList.mRefreshResultListener);
            }
        }
    }
}
