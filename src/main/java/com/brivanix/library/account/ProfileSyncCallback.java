/*
 * Hands every non-null DmProfile it receives to AccountManager.saveProfile, including ones served
 * from cache. A null profile is ignored and onError does nothing, so failures leave the saved
 * profile as it was.
 */
package com.brivanix.library.account;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.DmProfile;
import com.google.volley.VolleyError;

class ProfileSyncCallback implements ParsedRequest.ResponseListener<DmProfile> {
    final AccountManager manager;

    ProfileSyncCallback(AccountManager manager) {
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
