/*
 * Orders installed apps by the byte length of the file at sourceDir, reversed when ascending is
 * false.
 */
package com.brivanix.library.sort;

import android.content.pm.ApplicationInfo;

import java.io.File;
import java.util.Comparator;

public class AppSizeComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return compareApps((ApplicationInfo)o1, (ApplicationInfo)o2);
    }

    int sign;

    public AppSizeComparator(boolean ascending) {
        sign = ascending ? 1 : -1;
    }

    public int compareApps(ApplicationInfo a1, ApplicationInfo a2) {
        return sign * compareSize(a1, a2);
    }

    private int compareSize(ApplicationInfo a1, ApplicationInfo a2) {
        File f1 = new File(a1.sourceDir);
        File f2 = new File(a2.sourceDir);
        long diff = f1.length() - f2.length();
        // The long difference is reduced to -1, 0 or 1 rather than cast to int; for example,
        // 5,000,000 against 3,000,000 gives 1.
        return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
    }
}
