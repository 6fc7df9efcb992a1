/*
 * Reads facts about the installed app from the package manager (version code, version name and a
 * channel string in manifest metadata), compares dotted version strings, and opens an app's store
 * page. Version comparison pads each dot-separated part to a fixed width, so that a plain string
 * compare orders the versions numerically. A failed lookup logs the error and returns 0 or null
 * instead of throwing.
 */
package com.brivanix.library.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.regex.Pattern;

public class AppVersionInfo {
    public static final String VERSION_TAG = "DmUtilVersion";
    private static final String CHANNEL_META_KEY = "ZAPYA_CHANNEL";

    /**
     * check if current version is newer than old version.
     *
     * @param oldVer String old version.
     * @param curVer String current version.
     * @return boolean true,newer version,false ,not then.
     */

    public static boolean isNewerVersion(String oldVer, String curVer) {

        // Example: "1.9" becomes "   1   9" and "1.10" becomes "   1  10". At the seventh
        // character ' ' sorts before '1', so 1.10 counts as newer. After an equal prefix the
        // longer string wins, so "1.2.0" counts as newer than "1.2".
        String s1 = formatVersion(oldVer, ".", 4);
        String s2 = formatVersion(curVer, ".", 4);

        return s2.compareTo(s1) > 0;
    }

    /**
     * format version text, left-pad every part with spaces to the specified length.
     *
     * @param src     String source string.
     * @param sep     String Separator string.
     * @param cnt     int split length.
     * @return String format result string.
     */
    public static String formatVersion(String src, String sep, int cnt) {
        // LITERAL makes the separator match only itself, so "." splits on a dot and not on any
        // character. %Ns pads on the left but never truncates, so the order is numeric only while
        // every part fits in cnt characters.
        String[] parts = Pattern.compile(sep, Pattern.LITERAL).split(src);
        StringBuilder buf = new StringBuilder();
        for (String part : parts) {
            buf.append(String.format("%" + cnt + "s", part));
        }
        return buf.toString();
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.debug(VERSION_TAG, e.getMessage());
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();

        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.debug(VERSION_TAG, e.getMessage());
            return null;
        }
        return pi.versionName;
    }

    public static String getChannel(Context ctx) {
        String channelName = null;
        ApplicationInfo info = null;
        try {
            info = ctx.getPackageManager().getApplicationInfo(
                    ctx.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data. The resulting exception is
            // caught like any other, and the method returns null.
            channelName = info.metaData.getString(CHANNEL_META_KEY);
        } catch (Exception e) {
            DebugLog.warn(VERSION_TAG, e.getMessage());
        }
        return channelName;
    }

    public static void installFromMarket(Context ctx, String pkgName) {
        DebugLog.debug(VERSION_TAG, "install app: " + pkgName);
        try {
            // The market: scheme is tried first, and if no activity handles it the same details
            // page is opened by its https address. NEW_TASK is set because the context need not be
            // an activity.
            Intent intent = new Intent("android.intent.action.VIEW",
                    Uri.parse("market://details?id=" + pkgName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent = new Intent("android.intent.action.VIEW",
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + pkgName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // An ActivityNotFoundException thrown by this second attempt is not caught and reaches
            // the caller.
            ctx.startActivity(intent);
        }
    }
}
