package com.brivanix.zapya.callback;

import com.brivanix.library.object.DmProfile;

public interface ProfileListener {

    void onNewFansCleared();

    void onProfileLoaded(DmProfile dmProfile, int position);

    /**
     * subscribed tells whether count subscriptions were added or removed.
     */
    void onSubscriptionChanged(boolean subscribed, int count);
}
