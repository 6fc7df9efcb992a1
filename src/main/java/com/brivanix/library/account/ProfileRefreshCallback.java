/*
 * Passes each non-null profile from a profile request, whether from cache or network, to
 * AccountManager.saveProfile. Null profiles and errors are dropped without any action.
 */
package com.brivanix.library.account;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.DmProfile;
import com.google.volley.VolleyError;

class ProfileRefreshCallback implements ParsedRequest.ResponseListener<DmProfile> {
    final AccountManager manager;

    ProfileRefreshCallback(AccountManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(DmProfile response, String url, boolean fromCache) {
        handleProfile(response, url, fromCache);
    }

    public void handleProfile(DmProfile profile, String url, boolean fromCache) {
        if (profile != null) {
            this.manager.saveProfile(profile);
        }
    }

    @Override
    public void onError(String url, VolleyError error) {
    }
}
