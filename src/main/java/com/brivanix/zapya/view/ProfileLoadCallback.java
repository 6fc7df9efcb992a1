/*
 * Delivers a loaded profile to the view's mProfileChangeListener, together with the pager position
 * it was requested for; errors are ignored.
 */
package com.brivanix.zapya.view;

import com.brivanix.library.object.DmProfile;
import com.brivanix.library.net.request.ParsedRequest;
import com.google.volley.VolleyError;

class ProfileLoadCallback implements ParsedRequest.ResponseListener {

    final ProfilePagerView view;
    /**
     * Pager page the request belongs to, passed back so the listener can tell which page the
     * profile is for.
     */
    final int position;

    ProfileLoadCallback(ProfilePagerView view, int position) {
        this.view = view;
        this.position = position;
    }

    @Override
    public void onError(String url, VolleyError error) {

    }

    @Override
    public void onSuccess(Object o, String url, boolean wasCached) {
        onProfileLoaded((DmProfile) o, url, wasCached);
    }

    public void onProfileLoaded(DmProfile dmProfile, String url, boolean wasCached) {
        if (dmProfile != null) {
            view.mProfileChangeListener.onProfileLoaded(dmProfile, position);
        }
    }
}
