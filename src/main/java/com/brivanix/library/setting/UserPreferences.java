package com.brivanix.library.setting;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brivanix.library.common.a.GlobalState;
import com.brivanix.library.common.util.AppVersionInfo;
import com.brivanix.library.settings.PrefsManager;

/**
 * The user's own settings on top of PrefsManager's default preferences: the privacy lock, the
 * per-user badge counts and the badge flags. The lock switch is the "dm_use_password" box of the
 * privacy screen; the lock pattern under LOCK_PASSWORD.
 */
public class UserPreferences {
    public static final String LOCK_PASSWORD = "dm_lock_password";

    private static UserPreferences instance;

    private final PrefsManager prefs;

    public static synchronized UserPreferences getInstance() {
        if (instance == null) {
            instance = new UserPreferences();
        }
        return instance;
    }

    private UserPreferences() {
        prefs = PrefsManager.getInstance();
    }

    public SharedPreferences getPreferences() {
        return prefs.getPreferences();
    }

    public boolean isFeedbackBadgeShow() {
        return prefs.isFeedbackBadgeShow();
    }

    public void setFeedbackBadgeShow(boolean show) {
        prefs.setFeedbackBadgeShow(show);
    }

    public boolean isVersionBadgeShow() {
        return prefs.isVersionBadgeShow();
    }

    /**
     * Whether a newer version is out, as an update check found it: shown as the version badge.
     */
    public void save(boolean newVersion) {
        prefs.setVersionBadgeShow(newVersion);
    }

    public boolean isLockPasswordEnabled() {
        return prefs.isUsePassword();
    }

    public String getLockPassword() {
        return getPreferences().getString(LOCK_PASSWORD, "");
    }

    /**
     * The lock holds only with the switch on and a pattern stored.
     */
    public boolean isLockEnabled() {
        return isLockPasswordEnabled() && !TextUtils.isEmpty(getLockPassword());
    }

    /**
     * Drops the lock: the switch goes off and the stored pattern is removed.
     */
    public void clearLock() {
        prefs.setUsePassword(false);
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.remove(LOCK_PASSWORD);
        editor.commit();
    }

    /**
     * Wi-Fi switched off: the Wi-Fi prompt is shown again next time.
     */
    public void disableWifiSet() {
        prefs.setWifiSetDialog(true);
    }

    /**
     * A per-user count such as PrefsManager.BADGE_NEW_FANS.
     */
    public int getInt(String key) {
        return prefs.getCount(key);
    }

    public void clearBadge(String key) {
        prefs.resetCount(key);
    }

    /**
     * The switches kept here are on until turned off.
     */
    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, true);
    }

    public boolean hasNewFollower() {
        return prefs.getCount(PrefsManager.BADGE_NEW_FANS) > 0;
    }

    public boolean hasUnreadNotice() {
        return prefs.isFeedbackBadgeShow() || prefs.isVersionBadgeShow();
    }

    /**
     * The version code of the installed app.
     */
    public int getVersionCode() {
        return AppVersionInfo.getVersionCode(GlobalState.getContext());
    }
}
