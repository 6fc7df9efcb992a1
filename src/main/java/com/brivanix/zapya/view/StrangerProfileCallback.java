/*
 * Fills the stranger message view's header from a profile response. The display name goes to
 * mTitle and the avatar URL is loaded through the universal image loader. The default photo is
 * shown when there is no avatar or the request fails.
 */
package com.brivanix.zapya.view;

import android.text.TextUtils;

import com.brivanix.library.net.request.ParsedRequest;
import com.brivanix.library.object.DmProfile;
import com.brivanix.zapya.R;
import com.brivanix.zapya.application.DmApplication;
import com.google.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

class StrangerProfileCallback implements ParsedRequest.ResponseListener {

    final StrangerMessageView view;

    StrangerProfileCallback(StrangerMessageView view) {

        this.view = view;
    }

    @Override
    public void onSuccess(Object result, String tag, boolean isCache) {
        showProfile((DmProfile) result, tag, isCache);
    }

    /**
     * Applies a stranger's profile response to the view.
     */
    public void showProfile(DmProfile profile, String tag, boolean isCache) {
        // A null profile keeps the previous profile and title, but the avatar is still reset to
        // the default image.
        if (profile != null) {
            view.profile = profile;
            view.mTitle.setText(profile.getDisplayName());
        }
        // An empty avatar string is treated the same as a missing one.
        String avatar = profile != null ? profile.getAvatar() : null;
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoader.getInstance().displayImage(avatar, view.mAvatarView, DmApplication.instance.imageLoadListener);
        } else {
            view.mAvatarView.setImageDrawable(view.getResources().getDrawable(R.drawable.nana_profile_photo_default));
        }
    }

    @Override
    public void onError(String tag, VolleyError error) {
        view.mAvatarView.setImageDrawable(view.getResources().getDrawable(R.drawable.nana_profile_photo_default));
    }
}
