package com.brivanix.zapya.activity;

import android.content.Context;
import android.content.pm.PackageManager;

import com.brivanix.library.common.b.AppInfoCache;
import com.brivanix.library.common.b.AppInfoDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings kept for the whole app across users.
 */
final class DmGlobalSetting {

    private DmGlobalSetting() {
    }

    /**
     * Drops the stored app packages that are no longer installed, from the table and from the
     * cache. Reads the database, so it runs off the main thread.
     */
    static void recordRemovedPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        AppInfoDbHelper helper = AppInfoDbHelper.getInstance();
        List<String> stored = new ArrayList<String>(helper.getPackages().keySet());
        for (String packageName : stored) {
            try {
                pm.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException removed) {
                helper.deletePackage(packageName);
                AppInfoCache.packageMap.remove(packageName);
            }
        }
        helper.close();
    }
}
