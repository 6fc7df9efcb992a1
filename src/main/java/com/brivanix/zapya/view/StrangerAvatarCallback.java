/*
 * Shows a stranger's avatar once their profile loads. The avatar URL from the parsed DmProfile is
 * loaded into the view's mAvatar through the shared ImageLoader, using the application's
 * profileOptions.
 */
package com.brivanix.zapya.view;

import android.text.TextUtils;

import com.brivanix.library.object.DmProfile;
import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.zapya.application.DmApplication;
import com.google.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

class StrangerAvatarCallback implements ParsedRequest.ResponseListener {

    final PrivateTransferStrangerView view;

    StrangerAvatarCallback(PrivateTransferStrangerView view) {
        this.view = view;
    }

    @Override
    public void onError(String url, VolleyError error) {

    }

    @Override
    public void onSuccess(Object o, String url, boolean wasCached) {
        showAvatar((DmProfile) o, url, wasCached);
    }

    public void showAvatar(DmProfile dmProfile, String url, boolean wasCached) {
        if (dmProfile != null) {
            String avatar = dmProfile.getAvatar();
            // A null profile or an empty avatar URL leaves the current image in place; request
            // errors are ignored too.
            if (!TextUtils.isEmpty(avatar)) {
                ImageLoader.getInstance().displayImage(avatar, view.mAvatar, DmApplication.instance.profileOptions);
            }
        }
    }
}
