/*
 * Handles a network page of album video cards. On success it updates the loading and error views
 * and decides from the page size whether more pages exist. It appends the cards to the adapter and
 * persists them on a separate thread. On the first page it also selects card 0 for the player.
 */
package com.brivanix.zapya.activity;

import android.view.View;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.Video;
import com.google.volley.VolleyError;

import java.util.List;

class AlbumCardsCallback implements ParsedRequest.ResponseListener {

    final AlbumDetailActivity activity;

    AlbumCardsCallback(AlbumDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object response, String cacheKey, boolean responseDelivered) {
        handleCards((List<Video>) response, cacheKey, responseDelivered);
    }

    public void handleCards(List<Video> videos, String cacheKey, boolean responseDelivered) {
        // Responses that arrive after the activity is destroyed are dropped, so the views of a
        // finished screen are not touched.
        if (activity.mDestroyed) {
            return;
        }
        activity.progressBar.setVisibility(View.GONE);
        // An empty first page (offset 0) shows an error tip and a black player thumbnail. Any
        // non-empty page, or any later page, hides the tip.
        if (activity.mOffset == 0 && videos.size() == 0) {
            activity.showErrorTip(2, 1);
            activity.mPlayerLayout.showBlackThumb();
        } else {
            activity.errorTip.setVisibility(View.GONE);
        }
        activity.isLoadMore = false;
        activity.listView.onLoadMoreComplete();
        // A short page means the server has no more cards. For example, mLimit 20 with 12 videos
        // returned sets noMoreData and turns load-more off.
        if (videos.size() < activity.mLimit) {
            activity.noMoreData = true;
            activity.listView.setLoadMoreEnable(false);
        } else {
            activity.noMoreData = false;
        }
        if (videos.size() > 0) {
            // The provider writes run on their own thread so they do not hold up the adapter
            // update that follows.
            Thread thread = new Thread(new AlbumCardsSaver(this, videos));
            thread.start();
            activity.mAdapter.addData(videos);
        }
        if (activity.mOffset == 0 && videos.size() > 0) {
            activity.mCurrentCardIndex = 0;
            activity.mAdapter.setPlayPos(0);
            activity.listView.setAdapter(activity.mAdapter);
            AlbumDetailActivity.mCard = activity.mAdapter.getItem(0);
            activity.mPlayerLayout.setCard(AlbumDetailActivity.mCard);
            activity.mPlayerLayout.showVideoThumb(AlbumDetailActivity.mCard.thumb);
        }
        // The next request then starts right after the last card shown.
        activity.mOffset = activity.mAdapter.getCount();
    }

    @Override
    public void onError(String cacheKey, VolleyError error) {
        if (activity.mDestroyed) {
            return;
        }
        activity.onGetDataError();
    }
}
