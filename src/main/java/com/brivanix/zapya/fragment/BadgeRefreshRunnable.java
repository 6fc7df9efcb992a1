package com.brivanix.zapya.fragment;

import android.view.View;

import com.brivanix.library.settings.PrefsManager;

/**
 * Redraws the badges of the my tab: the settings badge, shown while a new version or a feedback
 * reply waits, and the profile header's fan and heart badges.
 */
class BadgeRefreshRunnable implements Runnable {

    final MyFragment fragment;

    BadgeRefreshRunnable(MyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null || fragment.mBadgeSetting == null) {
            return;
        }
        PrefsManager prefs = PrefsManager.getInstance();
        boolean settingNews = prefs.isVersionBadgeShow() || prefs.isFeedbackBadgeShow();
        fragment.mBadgeSetting.setVisibility(settingNews ? View.VISIBLE : View.GONE);
        if (fragment.profileFragment != null) {
            fragment.profileFragment.updateBadge();
        }
    }
}
