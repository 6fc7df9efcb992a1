package com.brivanix.zapya.fragment;

import android.graphics.Bitmap;

import com.brivanix.library.user.DmProfileV2;

/**
 * Lays out a loaded profile on the page, on the UI thread: the avatar when there is one, then the
 * nickname and signature.
 */
class ProfileDoneRunnable implements Runnable {

    final MyPageFragment fragment;
    private final DmProfileV2 profile;
    private final Bitmap avatar;

    ProfileDoneRunnable(MyPageFragment fragment, DmProfileV2 profile, Bitmap avatar) {
        this.fragment = fragment;
        this.profile = profile;
        this.avatar = avatar;
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null || profile == null) {
            return;
        }
        fragment.profileV2 = profile;
        if (avatar != null) {
            fragment.mAvatarView.setImageBitmap(avatar);
        }
        fragment.layoutProfile(profile.getNickName(), profile.getSignature());
    }
}
