/*
 * Handles the result of the profile request. On success it stores the profile and fills the
 * fragment. A null profile and a network error both show the same retry tip.
 */
package com.brivanix.zapya.fragment;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.DmProfile;
import com.brivanix.zapya.R;
import com.google.volley.VolleyError;

class ProfileLoadCallback implements ParsedRequest.ResponseListener{

    final ProfileFragment fragment;

    ProfileLoadCallback(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object result, String url, boolean wasCached) {
        // The result is cast without a check, so a result that is not a DmProfile throws
        // ClassCastException here.
        onProfileLoaded((DmProfile) result, url, wasCached);

    }

    public void onProfileLoaded(DmProfile result, String url, boolean wasCached) {
        // The response can arrive after the fragment has been detached; it is dropped then, so no
        // views are touched.
        if (!fragment.isAdded()) {
            return;
        }
        if (result != null) {
            // mProfile is assigned before showProfileInfo and initViewPagers, so both run with the
            // new profile already stored.
            fragment.mProfile = result;
            fragment.hideProgressBarAndErrorTip();
            fragment.showProfileInfo(fragment.mProfile, true);
            fragment.initViewPagers();
        } else {
            fragment.showErrorTip(R.string.load_fail_click_retry);
        }
    }


    @Override
    public void onError(String url, VolleyError error) {
        if (!fragment.isAdded()) {
            return;
        }
        fragment.showErrorTip(R.string.load_fail_click_retry);
    }
}
