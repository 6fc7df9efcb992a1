/*
 * Response listener for the profile view's subscription request. A successful result is cast to a
 * FeedEntry list and passed to setSubsData, and any failure goes to onGetDataError.
 */
package com.brivanix.zapya.view;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.FeedEntry;
import com.google.volley.VolleyError;

import java.util.List;

class ProfileSubsCallback implements ParsedRequest.ResponseListener {

    final ProfilePagerView profileView;

    ProfileSubsCallback(ProfilePagerView profileView) {
        this.profileView = profileView;
    }

    @Override
    public void onSuccess(Object result, String tag, boolean isCache) {
        loadSubs((List<FeedEntry>) result, tag, isCache);
    }

    /**
     * tag and isCache are not used; the list is passed on as it is.
     */
    public void loadSubs(List<FeedEntry> result, String tag, boolean isCache) {
        profileView.setSubsData(result);
    }

    @Override
    public void onError(String tag, VolleyError error) {
        profileView.onGetDataError();
    }
}
