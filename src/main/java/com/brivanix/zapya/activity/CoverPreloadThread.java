package com.brivanix.zapya.activity;

import com.brivanix.library.user.UserManager;

/**
 * While the splash screen shows, a registered user's profile and avatar are read ahead; after an
 * update such a user is not shown the guide again.
 */
class CoverPreloadThread extends Thread {
    final CoverActivity activity;

    CoverPreloadThread(CoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UserManager userManager = UserManager.getInstance();
        userManager.getProfile();
        userManager.getAvatar();
        if (activity.isVersionChanged) {
            activity.saveGuideFlag();
        }
    }
}
