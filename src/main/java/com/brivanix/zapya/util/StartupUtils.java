package com.brivanix.zapya.util;

import android.content.Context;

/**
 * What the launcher decides on: whether this is the first start of a new version (the guide is
 * shown then) and whether a user is logged in.
 */
public class StartupUtils {

    /**
     * True on the first start with a version code other than the stored one; AppNavigation stores
     * the new code at once, so the next start returns false.
     */
    public static boolean isAppUpdate(Context context) {
        return AppNavigation.checkVersionChanged(context);
    }

    public static boolean isUserRegistered() {
        return AppNavigation.isLoggedIn();
    }
}
