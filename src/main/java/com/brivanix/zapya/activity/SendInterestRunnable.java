package com.brivanix.zapya.activity;

import com.brivanix.library.common.api.ApiException;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.object.DmProfile;
import com.brivanix.library.user.DmProfileV2;
import com.brivanix.library.user.UserManager;

/**
 * Sends the profile with the chosen interests to the server, off the main thread. A failure is
 * only logged; the interests stay on the stored profile.
 */
class SendInterestRunnable implements Runnable {
    final SelectInterestActivity activity;
    final DmProfile profile;

    SendInterestRunnable(SelectInterestActivity activity, DmProfile profile) {
        this.activity = activity;
        this.profile = profile;
    }

    @Override
    public void run() {
        try {
            UserManager.getInstance().updateProfile(new DmProfileV2(profile.toJson()));
        } catch (ApiException e) {
            DebugLog.debug("SendInterest", e.toString());
        }
    }
}
