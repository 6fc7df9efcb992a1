/*
 * Applies profile count changes to the profile fragment. A subscription change adjusts the friend
 * count only when isFromMe is set. Loaded profile data copies one count, chosen by index, into the
 * fragment's profile and tab label. Both paths then save the profile through the fragment.
 */
package com.brivanix.zapya.fragment;

import com.brivanix.library.object.DmProfile;
import com.brivanix.zapya.callback.ProfileListener;
import com.brivanix.zapya.util.MediaUtils;

class ProfileUpdateListener implements ProfileListener {
    final ProfileFragment fragment;

    ProfileUpdateListener(ProfileFragment profileFragment) {
        this.fragment=profileFragment;
    }

    @Override
    public void onSubscriptionChanged(boolean success, int count) {
        if (fragment.isFromMe) {
            // count is added on success and subtracted on failure. For example, friendNum 10 with
            // count 1 becomes 11 or 9.
            if (success) {
                fragment.mProfile.friendNum += count;
            } else {
                fragment.mProfile.friendNum -= count;
            }
            fragment.tabIndicator.setText(2, MediaUtils.formatCount(fragment.mProfile.friendNum, true));
            fragment.saveProfile(fragment.isFromMe, fragment.mProfile);
        }
    }

    @Override
    public void onProfileLoaded(DmProfile profile, int index) {
        // Index 0 carries fans, 1 recommendations and 2 friends, matching the tab indicator
        // positions. Any other index changes nothing but still saves.
        switch (index) {
            case 0:
                this.fragment.mProfile.fansNum = profile.fansNum;
                this.fragment.tabIndicator.setText(0, MediaUtils.formatCount(profile.fansNum, true));
                break;
            case 1:
                this.fragment.mProfile.recommendNum = profile.recommendNum;
                this.fragment.tabIndicator.setText(1, MediaUtils.formatCount(profile.recommendNum, true));
                break;
            case 2:
                this.fragment.mProfile.friendNum = profile.friendNum;
                this.fragment.tabIndicator.setText(2, MediaUtils.formatCount(profile.friendNum, true));
                break;
        }
        this.fragment.saveProfile(this.fragment.isFromMe, this.fragment.mProfile);
    }

    @Override
    public void onNewFansCleared() {
        this.fragment.tabIndicator.clearNewFansNumber();
    }
}
