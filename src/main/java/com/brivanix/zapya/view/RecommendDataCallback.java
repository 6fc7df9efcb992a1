/*
 * Passes a network response for the recommend list to ProfilePagerView: a failure calls
 * onGetDataError, and a success hands the parsed Video list to setRecommendsData.
 */
package com.brivanix.zapya.view;

import java.util.List;

import com.brivanix.library.object.Video;
import com.brivanix.library.net.request.ParsedRequest;
import com.google.volley.VolleyError;

class RecommendDataCallback implements ParsedRequest.ResponseListener {

    final ProfilePagerView view;

    RecommendDataCallback(ProfilePagerView view) {
        this.view = view;
    }

    @Override
    public void onError(String url, VolleyError error) {
        view.onGetDataError();
    }

    @Override
    public void onSuccess(Object result, String url, boolean cached) {
        // Unchecked cast; the url and the cached flag are not used.
        handleRecommendsData((List<Video>) result, url, cached);
    }

    public void handleRecommendsData(List<Video> videos, String url, boolean cached) {
        view.setRecommendsData(videos);
    }
}
