/*
 * Orders installed apps by the lastModified time of the file at sourceDir, with sign reversing the
 * order when ascending is false.
 */
package com.brivanix.library.sort;

import android.content.pm.ApplicationInfo;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ModifiedTimeAppComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return compareApps((ApplicationInfo)o1, (ApplicationInfo)o2);
    }

    Collator collator = Collator.getInstance(Locale.CHINA);
    int sign;

    public ModifiedTimeAppComparator(boolean ascending) {
        sign = ascending ? 1 : -1;
    }

    public int compareApps(ApplicationInfo a1, ApplicationInfo a2) {
        return sign * compareModified(a1, a2);
    }

    private int compareModified(ApplicationInfo a1, ApplicationInfo a2) {
        File f1 = new File(a1.sourceDir);
        File f2 = new File(a2.sourceDir);
        // File.lastModified returns 0 for a missing file, so such an app sorts before any app with
        // a real timestamp in ascending order. The difference maps to -1, 0 or 1.
        long diff = f1.lastModified() - f2.lastModified();
        return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
    }
}
