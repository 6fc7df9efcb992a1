/*
 * Static helpers that remember the installed version code in private preferences to detect a
 * change, read the account login state, and start the login or home screen from a given activity,
 * optionally passing a source intent along to the home screen.
 */
package com.brivanix.zapya.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.brivanix.library.account.AccountManager;
import com.brivanix.library.common.util.AppVersionInfo;
import com.brivanix.library.common.util.DebugLog;
import com.brivanix.zapya.activity.HomeActivity;
import com.brivanix.zapya.activity.LoginGuideActivity;

public class AppNavigation {
    private static final String TAG = AppNavigation.class.getSimpleName();

    // Reads the platform SDK level; the value is not used.
    @SuppressLint({"NewApi"})
    public static void logSdkVersion() {
        int sdkInt = Build.VERSION.SDK_INT;
    }

    /**
     * Compares the code stored under "versionCode" with the running app's code and, when they
     * differ, stores the new one, so only the first call after an install or upgrade returns true.
     * Example: stored 0 (the default when nothing was saved), current 57, returns true and writes
     * 57; a second call finds 57 and returns false.
     */
    public static boolean checkVersionChanged(Context context) {
        boolean changed = true;
        SharedPreferences sp = context.getApplicationContext()
                .getSharedPreferences("version", Context.MODE_PRIVATE);
        int currentAppVersionCode = AppVersionInfo.getVersionCode(context);
        if (sp != null) {
            int versionCode = sp.getInt("versionCode", 0);
            if (versionCode != currentAppVersionCode) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("versionCode", currentAppVersionCode);
                // commit() writes synchronously, so the new code is stored before the method
                // returns.
                editor.commit();
            } else {
                changed = false;
            }
        }
        return changed;
    }

    /**
     * 判断用户是否登录.
     *
     * @return 如果没有登录，返回false。否则，返回true.
     */
    public static boolean isLoggedIn() {
        boolean isLogin = false;
        try {
            // Any exception from the account singleton is swallowed and reported as not logged in.
            isLogin = AccountManager.getInstance().isLoggedIn();
        } catch (Exception e) {
        }
        return isLogin;
    }

    /**
     * 执行到登录Activity的跳转。
     *
     * @param activity
     */
    public static void goToLogin(Activity activity) {
        DebugLog.debug(activity.getClass().getSimpleName(), "go to login activity");
        Intent loginIntent = new Intent(activity, LoginGuideActivity.class);
        activity.startActivity(loginIntent);
    }

    /**
     * 执行到主页Activity的跳转。
     *
     * @param activity
     */
    public static void goToHome(Activity activity, Intent sourceIntent) {
        DebugLog.debug(activity.getClass().getSimpleName(), "go to Home activity");
        if (sourceIntent != null) {
            // An intent with no component, or one aimed at another activity, is wrapped as the
            // "extra_intent" extra of a fresh home intent; an intent already aimed at the home
            // activity is started as it is.
            if (sourceIntent.getComponent() == null
                    || !sourceIntent.getComponent().getClassName().equals(HomeActivity.class.getName())) {
                Intent homeIntent = new Intent(activity, HomeActivity.class);
                homeIntent.putExtra("extra_intent", sourceIntent);
                activity.startActivity(homeIntent);
            } else {
                activity.startActivity(sourceIntent);
            }
        } else {
            Intent homeIntent = new Intent(activity, HomeActivity.class);
            activity.startActivity(homeIntent);
        }

    }
}
