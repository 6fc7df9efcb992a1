/*
 * Handles the result of a load-more page request for the album download activity. On success it
 * clears the in-progress flag, marks the end of the data when a page comes back short, appends the
 * videos and ends the footer's loading state.
 */
package com.brivanix.zapya.activity;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.Video;
import com.google.volley.VolleyError;

import java.util.List;

class AlbumDownloadLoadResultListener implements
        ParsedRequest.ResponseListener {
    final AlbumDownloadActivity activity;

    AlbumDownloadLoadResultListener(AlbumDownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result, String url, boolean isSoftError) {
        onLoadSuccess((List) result, url, isSoftError);
    }

    public void onLoadSuccess(List<Video> videos, String url, boolean isSoftError) {
        activity.isLoadMore = false;
        // A page shorter than the requested limit is taken as the last one; for example, with
        // limit 20 and 7 videos returned, further load-more calls stop.
        if (videos.size() < activity.limit) {
            activity.noMoreData = true;
        }
        activity.adapter.addData(videos);
        activity.listView.onLoadMoreComplete();
    }

    @Override
    public void onError(String url, VolleyError error) {
        // Ends the footer's loading state and clears the in-progress flag. The data stays as it was.
        activity.isLoadMore = false;
        activity.listView.onLoadMoreComplete();
    }
}
