/*
 * Handles the response to a paged album-card request for DialogAlbumList. It ends the load-more
 * spinner, clears the loading flag, decides whether more pages exist and appends any new items to
 * the adapter.
 */
package com.brivanix.zapya.view;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.Video;
import com.google.volley.VolleyError;

import java.util.List;

class AlbumDataCallback implements ParsedRequest.ResponseListener {

    final DialogAlbumList albumList;

    AlbumDataCallback(DialogAlbumList albumList) {
        this.albumList = albumList;
    }

    @Override
    public void onSuccess(Object result, String tag, boolean isCache) {
        handleAlbums((List<Video>) result, tag, isCache);
    }

    public void handleAlbums(List<Video> result, String tag, boolean isCache) {
        albumList.listView.onLoadMoreComplete();
        albumList.mIsLoadMore = false;
        // A page shorter than mLimit means nothing is left to load. With mLimit 20, a result of 7
        // sets mNoMoreData and disables load-more, while a result of 20 keeps it enabled.
        if (result.size() < albumList.mLimit) {
            albumList.mNoMoreData = true;
            albumList.listView.setLoadMoreEnable(false);
        } else {
            albumList.mNoMoreData = false;
        }
        // An empty page leaves the adapter and mOffset as they are. Otherwise mOffset becomes the
        // adapter's new item count, so the next request starts after the last item shown.
        if (result.size() != 0) {
            albumList.mAdapter.addData(result);
            albumList.checkBox.setChecked(false);
            albumList.mOffset = albumList.mAdapter.getCount();
        }
    }

    @Override
    public void onError(String tag, VolleyError error) {
        albumList.loadMoreError();
    }
}
