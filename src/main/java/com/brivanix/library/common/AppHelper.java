package com.brivanix.library.common;

import android.content.pm.PackageInfo;

import com.brivanix.library.common.a.GlobalState;

public class AppHelper {

    /**
     * What an APK file on disk declares, read without installing it.
     */
    public static class ApkInfo {

        private static PackageInfo read(String path) {
            return GlobalState.getContext().getPackageManager().getPackageArchiveInfo(path, 0);
        }

        /**
         * The package name, or "" when the file is no readable APK.
         */
        public static String getPackageName(String path) {
            PackageInfo info = read(path);
            return info == null ? "" : info.packageName;
        }

        /**
         * The version code, or -1 when the file is no readable APK.
         */
        public static int getVersionCode(String path) {
            PackageInfo info = read(path);
            return info == null ? -1 : info.versionCode;
        }
    }
}
