package com.brivanix.zapya.callback;

import com.brivanix.library.object.DmProfile;

public interface ProfileListener {

    void onLoad();

    void onProfileClick(DmProfile dmProfile, int position);

    /**
     * online is the new online state of the profile at the given position.
     */
    void onOnlineChanged(boolean online, int position);
}
