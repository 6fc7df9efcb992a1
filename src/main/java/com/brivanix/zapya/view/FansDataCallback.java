/*
 * Routes the network response for a fans list into ProfilePagerView: a failure calls
 * onGetDataError, and a success passes the parsed list to setFansData.
 */
package com.brivanix.zapya.view;

import java.util.List;

import com.brivanix.library.object.UserInfo;
import com.brivanix.library.net.request.ParsedRequest;
import com.google.volley.VolleyError;

class FansDataCallback implements ParsedRequest.ResponseListener {

    final ProfilePagerView view;

    FansDataCallback(ProfilePagerView view) {
        this.view = view;
    }

    @Override
    public void onError(String url, VolleyError error) {
        view.onGetDataError();
    }

    @Override
    public void onSuccess(Object result, String url, boolean cached) {
        // Unchecked cast, because the request is expected to parse into a List of UserInfo; url
        // and cached are passed on but not used.
        handleFansData((List<UserInfo>) result, url, cached);
    }

    public void handleFansData(List<UserInfo> infos, String url, boolean cached) {
        view.setFansData(infos);
    }
}
