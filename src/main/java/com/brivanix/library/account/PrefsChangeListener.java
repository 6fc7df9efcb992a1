package com.brivanix.library.account;

import android.content.SharedPreferences;

import com.brivanix.library.common.util.DebugLog;
import com.brivanix.library.object.DmProfile;

/**
 * Forwards preference changes to the manager's account listener.
 */
class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final AccountManager manager;

    PrefsChangeListener(AccountManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        DmProfile profile;
        DebugLog.debug(AccountManager.TAG, "onSharedPreferenceChanged key=" + key);
        // Only the "profile" key triggers a callback (clear() on newer platforms reports a null key).
        // The profile is re-read through the manager, and a missing listener is skipped.
        if ("profile".equals(key)) {
            profile = this.manager.getProfile();
            if (this.manager.accountListener != null) {
                this.manager.accountListener.onProfileChanged(profile);
            }
        }
    }
}
